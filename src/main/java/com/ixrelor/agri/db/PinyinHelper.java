package com.ixrelor.agri.db;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Pinyin of Chinese text (pinyin4j; other characters stay as they are). */
public class PinyinHelper {
    private static final PinyinHelper INSTANCE = new PinyinHelper();
    private final HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();

    private PinyinHelper() {
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
    }

    public static PinyinHelper getInstance() {
        return INSTANCE;
    }

    /** The first letter of each syllable: "山东" → "sd". */
    public String toPinyin(String text) {
        return convert(text, true);
    }

    /** The full pinyin: "山东" → "shandong". */
    public String getPinyin(String text) {
        return convert(text, false);
    }

    private String convert(String text, boolean initials) {
        StringBuilder out = new StringBuilder();
        if (text == null) {
            return "";
        }
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                LogUtil.e("PinyinHelper", String.valueOf(e));
            }
            if (readings == null || readings.length == 0) {
                out.append(c);
            } else {
                out.append(initials ? readings[0].substring(0, 1) : readings[0]);
            }
        }
        return out.toString();
    }
}
