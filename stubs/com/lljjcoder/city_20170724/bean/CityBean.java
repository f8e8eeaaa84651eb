package com.lljjcoder.city_20170724.bean;

/** Stand-in for citypickerview's CityBean (not served by any registry): a picked city by name. */
public class CityBean {
    private final String name;

    public CityBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
