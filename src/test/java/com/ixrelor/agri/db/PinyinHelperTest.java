package com.ixrelor.agri.db;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

/** The pinyin that the product menus take their regions' initials from. */
public class PinyinHelperTest {
    private final PinyinHelper pinyin = PinyinHelper.getInstance();

    @Test
    public void eachCharacterIsReadAsItsWordReadsIt() {
        // Characters of several readings: 重 zhong/chong, 长 zhang/chang, 畜 chu/xu, 厦 sha/xia.
        assertEquals("cq", pinyin.toPinyin("重庆"));
        assertEquals("changchun", pinyin.getPinyin("长春"));
        assertEquals("xumu", pinyin.getPinyin("畜牧"));
        assertEquals("xm", pinyin.toPinyin("厦门"));
        assertEquals("zhongliang", pinyin.getPinyin("重量"));
        assertEquals("lvdou", pinyin.getPinyin("绿豆"));
        // Other characters stay as they are, in their places.
        assertEquals("Aq2h", pinyin.toPinyin("A区2号"));
        assertEquals("3haoku", pinyin.getPinyin("3号库"));
        assertEquals("", pinyin.getPinyin(null));
    }
}
