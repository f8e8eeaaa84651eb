package com.ixrelor.agri.entity;

import com.ixrelor.agri.model.NewsItem;

/** A news of the old collect and public lists. */
public class News extends NewsItem {
}
