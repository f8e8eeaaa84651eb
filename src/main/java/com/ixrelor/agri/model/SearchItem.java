package com.ixrelor.agri.model;

/** A search result entry (type only: the search page keeps an unused list of them). */
public class SearchItem {

}
