package com.ixrelor.agri.model;

/** A news of the old list screens. */
public class News extends NewsItem {

}
