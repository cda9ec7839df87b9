/*
 * Parses an XML response into a MyBanji that holds a post count, a list of MyBanjiInfor records
 * and, through the inherited notice accessors, a Notice with counts. parse walks the stream with a
 * pull parser. A banji start tag opens a new record, child tags fill it while it is open, and the
 * matching end tag appends it to the list and clears it. Tags seen while no record is open are
 * matched against notice count fields once a notice tag has created the Notice.
 */
package net.velsaro.app.bean;

import android.util.Xml;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import net.tortavia.app.AppException;
import net.velsaro.app.util.StringUtils;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class MyBanji extends Entity {
	private int postCount;
	/**
	 * Created empty per instance; getPostlist returns this same list, so callers see, and can
	 * change, what parse filled.
	 */
	private List<MyBanjiInfor> banjilist = new ArrayList<MyBanjiInfor>();

	public int getPostCount() {
		return postCount;
	}

	public List<MyBanjiInfor> getPostlist() {
		return banjilist;
	}

	/**
	 * The stream is closed in every outcome, so the caller must not reuse it; pull-parser errors
	 * surface as AppException while IOException passes through.
	 */
	public static MyBanji parse(InputStream inputStream) throws IOException,
			AppException {
		MyBanji my = null;
		MyBanjiInfor myBanjiInfor = null;
		my = new MyBanji();
		XmlPullParser xmlPullParser = Xml.newPullParser();
		try {
			xmlPullParser.setInput(inputStream, "UTF-8");
			int evtType = xmlPullParser.getEventType();
			while (evtType != XmlPullParser.END_DOCUMENT) {
				String tag = xmlPullParser.getName();
				switch (evtType) {
				case XmlPullParser.START_TAG:
					// postCount is tested before the open-record check, so it is taken even inside
					// a banji element. Numeric texts go through StringUtils.toInt with 0 passed as
					// the fallback.
					if (tag.equalsIgnoreCase("postCount")) {
						my.postCount = StringUtils.toInt(xmlPullParser
								.nextText(), 0);
					} else if (tag.equalsIgnoreCase("banji")) {
						// A second banji start before the first one ends replaces the open record,
						// and the first is never added.
						myBanjiInfor = new MyBanjiInfor();
					} else if (myBanjiInfor != null) {
						// While a record is open, unknown child tags are skipped and notice tags
						// are not recognised, since this branch comes before the notice branches.
						if (tag.equalsIgnoreCase("id")) {
							myBanjiInfor.setid(StringUtils.toInt(xmlPullParser
									.nextText(), 0));
						} else if (tag.equalsIgnoreCase("grade")) {
							myBanjiInfor.setgrade(xmlPullParser.nextText());
						} else if (tag.equalsIgnoreCase("classes")) {
							myBanjiInfor.setclasses(xmlPullParser.nextText());
						} else if (tag.equalsIgnoreCase("stu_count")) {
							myBanjiInfor.setstu_count(StringUtils
									.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("chiyao_count")) {
							myBanjiInfor.setchiyao_count(StringUtils
									.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("guanzhu_count")) {
							myBanjiInfor.setguanzhu_count(StringUtils
									.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("curr_count")) {
							myBanjiInfor.setcurr_count(StringUtils
									.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("curr_chuqing_date")) {
							myBanjiInfor.setcurr_chuqing_date(xmlPullParser
									.nextText());
						} else if (tag.equalsIgnoreCase("xueqi_pic")) {
							myBanjiInfor.setxueqi_pic(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("teacher1")){
							myBanjiInfor.setteacher1(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("teacher2")){
							myBanjiInfor.setteacher2(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("teacher3")){
							myBanjiInfor.setteacher3(xmlPullParser.nextText());
						}
						
						else if(tag.equalsIgnoreCase("teacher1mb")){
							myBanjiInfor.setteacher1mb(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("teacher2mb")){
							myBanjiInfor.setteacher2mb(xmlPullParser.nextText());
						}else if(tag.equalsIgnoreCase("teacher3mb")){
							myBanjiInfor.setteacher3mb(xmlPullParser.nextText());
						}
						
						else if(tag.equalsIgnoreCase("action")){
							// The action element is stored through setactionx.
							myBanjiInfor.setactionx(xmlPullParser.nextText());
						}
						else if(tag.equalsIgnoreCase("shengri_str")){
							// shengri_str is read as an int, not kept as text.
							myBanjiInfor.setshengri_str(StringUtils
									.toInt(xmlPullParser.nextText(), 0));
						}
					} else if (tag.equalsIgnoreCase("notice")) {
						// The Notice stays set after its element ends, so count tags met later
						// outside any banji still land in it.
						my.setNotice(new Notice());
					} else if (my.getNotice() != null) {
						if (tag.equalsIgnoreCase("atmeCount")) {
							my.getNotice().setAtmeCount(
									StringUtils.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("msgCount")) {
							my.getNotice().setMsgCount(
									StringUtils.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("reviewCount")) {
							my.getNotice().setReviewCount(
									StringUtils.toInt(xmlPullParser.nextText(), 0));
						} else if (tag.equalsIgnoreCase("newFansCount")) {
							my.getNotice().setNewFansCount(
									StringUtils.toInt(xmlPullParser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// nextText on leaf tags already consumed their end tags, so mostly container
					// end tags reach here; the null check ignores a banji end with no open record.
					if (tag.equalsIgnoreCase("banji")
							&& myBanjiInfor != null) {
						my.getPostlist().add(myBanjiInfor);
						myBanjiInfor = null;
					}
					break;
				}
				evtType = xmlPullParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally {
			inputStream.close();
		}
		return my;
	}
}
