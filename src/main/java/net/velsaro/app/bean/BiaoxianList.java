/*
 * Reads an XML response into a list of Biaoxian records, a page-size count and an optional block
 * of notice counters. The static parse method walks the pull-parser events once. A biaoxian start
 * tag opens a new record, each recognised child tag copies its text into that record, and the
 * matching end tag appends the record to the list and closes it. Notice counters are read only
 * while no record is open. The input stream is closed when parsing ends, whether it finishes or
 * fails.
 */
package net.velsaro.app.bean;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;
import net.velsaro.app.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 表现列表实体类
 */
public class BiaoxianList extends Entity {

    public final static int TYPE_ALL = 0;

    /**
     * Filled by parse from the postCount element; stays 0 if that element is absent.
     */
    private int pageSize;
    private List<Biaoxian> biaoxianlist = new ArrayList<Biaoxian>();

    public int getPageSize() {
        return pageSize;
    }

    public void setPageSize(int pageSize) {
        this.pageSize = pageSize;
    }

    /**
     * Returns the list held by this instance, so records added by parse or by callers land
     * directly in it.
     */
    public List<Biaoxian> getFavoritelist() {
        return biaoxianlist;
    }

    public void setXiangcelist(List<Biaoxian> biaoxianlist) {
        this.biaoxianlist = biaoxianlist;
    }

    /**
     * One record per biaoxian element. Each String field holds the text of the child tag with the
     * same name, matched ignoring case, and stays null if that tag is missing.
     */
    public static class Biaoxian implements Serializable {

        public String title;
        public int id;

        public String zy1;
        public String zy2;
        public String zy3;
        public String zy4;
        public String zy5;
        public String zy6;
        public String zy7;
        public String zy8;

        public String jiazhangpin;
        public String laoshipin;

        public String zj1;
        public String zj2;
        public String zj3;
        public String zj4;
        public String zj5;
        public String zj6;
        public String zj7;
        public String zj8;

        public String laoshipinstr;
        public String jiazhangpinstr;
    }

    public static BiaoxianList parse(InputStream inputStream) throws IOException, AppException {
        BiaoxianList favoritelist = new BiaoxianList();
        // Holds the record that is currently open; null means the parser is outside any biaoxian
        // element.
        Biaoxian biaoxian = null;
        XmlPullParser xmlPullParser = Xml.newPullParser();
        try {
            xmlPullParser.setInput(inputStream, "UTF-8");
            int evtType = xmlPullParser.getEventType();
            while (evtType != XmlPullParser.END_DOCUMENT) {
                String tag = xmlPullParser.getName();
                switch (evtType) {
                    case XmlPullParser.START_TAG:
                        // Checked apart from the chain below, so <postCount>12</postCount> sets
                        // the page size to 12 wherever it appears.
                        if (tag.equalsIgnoreCase("postCount")) {
                            favoritelist.setPageSize(StringUtils.toInt(xmlPullParser.nextText(), 0));
                        }
                        // A second biaoxian start tag before the end tag replaces the open record,
                        // and that earlier record is then never added.
                        if (tag.equalsIgnoreCase("biaoxian")) {
                            biaoxian = new Biaoxian();
                        } else if (biaoxian != null) {
                            if (tag.equalsIgnoreCase("id")) {
                                // nextText returns the element's text and leaves the parser on its
                                // end tag, so the next() call at the bottom of the loop moves past
                                // it. Here the text goes through StringUtils.toInt with 0 as the
                                // fallback argument; for example, <id>7</id> gives id 7.
                                biaoxian.id = StringUtils.toInt(xmlPullParser.nextText(), 0);
                            } else if (tag.equalsIgnoreCase("title")) {
                                biaoxian.title = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zy1")) {
                                biaoxian.zy1 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zy2")) {
                                biaoxian.zy2 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zy3")) {
                                biaoxian.zy3 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zy4")) {
                                biaoxian.zy4 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zy5")) {
                                biaoxian.zy5 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zy6")) {
                                biaoxian.zy6 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zy7")) {
                                biaoxian.zy7 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zy8")) {
                                biaoxian.zy8 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zj1")) {
                                biaoxian.zj1 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zj2")) {
                                biaoxian.zj2 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zj3")) {
                                biaoxian.zj3 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zj4")) {
                                biaoxian.zj4 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zj5")) {
                                biaoxian.zj5 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zj6")) {
                                biaoxian.zj6 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zj7")) {
                                biaoxian.zj7 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("zj8")) {
                                biaoxian.zj8 = xmlPullParser.nextText();
                            } else if (tag.equalsIgnoreCase("laoshipin")) {
                                biaoxian.laoshipin = xmlPullParser.nextText();
                            }
                            else if (tag.equalsIgnoreCase("jiazhangpin")) {
                                biaoxian.jiazhangpin = xmlPullParser.nextText();
                            }
                            else if (tag.equalsIgnoreCase("laoshipinstr")) {
                                biaoxian.laoshipinstr = xmlPullParser.nextText();
                            }
                            else if (tag.equalsIgnoreCase("jiazhangpinstr")) {
                                biaoxian.jiazhangpinstr = xmlPullParser.nextText();
                            }
                        } else if (tag.equalsIgnoreCase("notice")) {
                            favoritelist.setNotice(new Notice());
                        } else if (favoritelist.getNotice() != null) {
                            if (tag.equalsIgnoreCase("atmeCount")) {
                                favoritelist.getNotice().setAtmeCount(
                                        StringUtils.toInt(xmlPullParser.nextText(), 0));
                            } else if (tag.equalsIgnoreCase("msgCount")) {
                                favoritelist.getNotice().setMsgCount(
                                        StringUtils.toInt(xmlPullParser.nextText(), 0));
                            } else if (tag.equalsIgnoreCase("reviewCount")) {
                                favoritelist.getNotice().setReviewCount(
                                        StringUtils.toInt(xmlPullParser.nextText(), 0));
                            } else if (tag.equalsIgnoreCase("newFansCount")) {
                                favoritelist.getNotice().setNewFansCount(
                                        StringUtils.toInt(xmlPullParser.nextText(), 0));
                            }
                        }
                        break;
                    case XmlPullParser.END_TAG:
                        // Because of the null check, an end tag with no open record adds nothing.
                        // After the record is added, the reference is cleared so later tags no
                        // longer write into it.
                        if (tag.equalsIgnoreCase("biaoxian") && biaoxian != null) {
                            favoritelist.getFavoritelist().add(biaoxian);
                            biaoxian = null;
                        }
                        break;
                }
                // Advances to the next event. The loop stops at END_DOCUMENT, so an empty document
                // yields a list with no records and a page size of 0.
                evtType = xmlPullParser.next();
            }
        } catch (XmlPullParserException e) {
            // XML syntax errors surface as AppException, while an IOException from reading passes
            // through unchanged.
            throw AppException.xml(e);
        } finally {
            // Runs on success and on failure alike, so the caller must not use the stream
            // afterwards.
            inputStream.close();
        }
        return favoritelist;
    }

}
