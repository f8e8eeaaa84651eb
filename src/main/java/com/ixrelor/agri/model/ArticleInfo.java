package com.ixrelor.agri.model;

/** An article of the old detail screen. */
public class ArticleInfo {
	private int id;

	public int getId() { return id; }
	public void setId(int id) { this.id = id; }
}
