package com.ixrelor.agri.model;

/** A home module (channel): its id and name. */
public class ChannelInfo {
	private int id;
	private String name;

	public ChannelInfo() {
	}

	public ChannelInfo(int id, String name) {
		this.id = id;
		this.name = name;
	}

	public int getId() { return id; }
	public String getName() { return name; }

	public int getChannelId() { return id; }
}
