package com.ixrelor.agri;

/** Swipe back: a mostly horizontal fling to the right closes the product catalogue. */
class CatalogueGestureListener extends GestureListener {
    CatalogueGestureListener(ProductCatalogueActivity act) {
        super(act);
    }
}
