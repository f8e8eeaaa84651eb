package com.lljjcoder.city_20170724.bean;

/** Stand-in for citypickerview's DistrictBean (not served by any registry): a picked district by name. */
public class DistrictBean {
    private final String name;

    public DistrictBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
