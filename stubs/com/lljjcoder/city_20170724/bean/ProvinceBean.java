package com.lljjcoder.city_20170724.bean;

/** Stand-in for citypickerview's ProvinceBean (not served by any registry): a picked province by name. */
public class ProvinceBean {
    private final String name;

    public ProvinceBean(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
