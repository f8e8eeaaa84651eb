package com.ixrelor.agri.db;

import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/** Pinyin of Chinese text (pinyin4j, reading each character as its word does; other characters stay as they are). */
public class PinyinHelper {
    private static final PinyinHelper INSTANCE = new PinyinHelper();
    private static final String SEPARATOR = "\u0001";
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

    /**
     * Each character's reading: for a character of several readings the one that the word it
     * stands in takes (pinyin4j's word list: "重庆" → chong qing, "畜牧" → xu mu), else its first.
     */
    private String convert(String text, boolean initials) {
        StringBuilder out = new StringBuilder();
        if (text == null) {
            return "";
        }
        String words = "";
        try {
            words = net.sourceforge.pinyin4j.PinyinHelper.toHanYuPinyinString(text, format, SEPARATOR, true);
        } catch (BadHanyuPinyinOutputFormatCombination e) {
            LogUtil.e("PinyinHelper", String.valueOf(e));
        }
        int at = 0;
        for (char c : text.toCharArray()) {
            String[] readings = null;
            try {
                readings = net.sourceforge.pinyin4j.PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                LogUtil.e("PinyinHelper", String.valueOf(e));
            }
            while (words.startsWith(SEPARATOR, at)) {
                at += SEPARATOR.length();
            }
            if (readings == null || readings.length == 0) {
                out.append(c);
                if (words.startsWith(String.valueOf(c), at)) {
                    at++;
                }
                continue;
            }
            String reading = readings[0];
            String inWord = null;
            for (String candidate : readings) {
                if (words.startsWith(candidate, at) && (inWord == null || candidate.length() > inWord.length())) {
                    inWord = candidate;
                }
            }
            if (inWord != null) {
                reading = inWord;
                at += inWord.length();
            }
            out.append(initials ? reading.substring(0, 1) : reading);
        }
        return out.toString();
    }
}
