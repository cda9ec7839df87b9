/*
 * Turns an XML list response into a page size, a list of Xiangce entries and optional notice
 * counts. parse steps through the pull-parser events once: a xiangce start tag opens a new entry,
 * its child tags fill that entry's fields, and the xiangce end tag appends it to the list. Tags
 * outside any entry set the page size or the notice. Any XML error is rethrown as an AppException,
 * and the stream is closed afterwards in every case.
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

@SuppressWarnings("serial")
public class XiangceList extends Entity {

	public final static int TYPE_ALL = 0;
	
	private int pageSize;
	
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	/**
	 * parse fills this list through getFavoritelist, which returns the same object, so results
	 * appear here in document order; with no entries it stays empty.
	 */
	private List<Xiangce> xiangcelist = new ArrayList<Xiangce>();
	
	public List<Xiangce> getFavoritelist() {
		return xiangcelist;
	}
	public void setXiangcelist(List<Xiangce> xiangcelist) {
		this.xiangcelist= xiangcelist;
	}
	
	
	public static XiangceList parse(InputStream inputStream)throws IOException, AppException {
		XiangceList xiangceList = new XiangceList();
		// Non-null only between a xiangce start tag and its end tag, and this is what decides
		// whether a child tag is a field or is passed on to the notice checks.
		Xiangce xiangce = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType=xmlParser.getEventType();
			while(evtType!=XmlPullParser.END_DOCUMENT){ 
				String tag = xmlParser.getName();
				switch(evtType){
					case XmlPullParser.START_TAG:
						if(tag.equalsIgnoreCase("pagesize")){
							xiangceList.setPageSize( StringUtils.toInt(xmlParser.nextText(), 0));
						}
						else if(tag.equalsIgnoreCase("xiangce")){
							xiangce = new Xiangce();
						}
						
						else if(xiangce != null){
							if(tag.equalsIgnoreCase("id")){
								xiangce.id = StringUtils.toInt(xmlParser.nextText(), 0);
							}else if(tag.equalsIgnoreCase("title")){
								xiangce.title = xmlParser.nextText();
							}else if(tag.equalsIgnoreCase("content")){
								xiangce.content = xmlParser.nextText();
							}
							else if(tag.equalsIgnoreCase("url")){
								xiangce.url = xmlParser.nextText();
							}
							else if(tag.equalsIgnoreCase("author")){
								xiangce.author = xmlParser.nextText();
							}
							else if(tag.equalsIgnoreCase("authorpic")){
								xiangce.authorpic = xmlParser.nextText();
							}
							else if(tag.equalsIgnoreCase("addtime")){
								xiangce.addtime = xmlParser.nextText();
							}
							else if(tag.equalsIgnoreCase("picnum")){
								// Only id and picnum are converted to numbers, with 0 given to
								// StringUtils.toInt as the default; every other field keeps the
								// raw text.
								xiangce.picnum = StringUtils.toInt(xmlParser.nextText(), 0);
							}
							else if(tag.equalsIgnoreCase("updatetime")){
								xiangce.updatetime = xmlParser.nextText();
							}
							else if(tag.equalsIgnoreCase("img1")){
								xiangce.img1 = xmlParser.nextText();
							}
							else if(tag.equalsIgnoreCase("img2")){
								xiangce.img2 = xmlParser.nextText();
							}
							else if(tag.equalsIgnoreCase("img3")){
								xiangce.img3 = xmlParser.nextText();
							}
						}
						
						
						else if(tag.equalsIgnoreCase("notice")){
							xiangceList.setNotice(new Notice());
						}else if(xiangceList.getNotice() != null){
							if(tag.equalsIgnoreCase("atmeCount")){
								xiangceList.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if(tag.equalsIgnoreCase("msgCount")){
								xiangceList.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if(tag.equalsIgnoreCase("reviewCount")){
								xiangceList.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if(tag.equalsIgnoreCase("newFansCount")){
								xiangceList.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Only the entry's own end tag is seen here, since nextText already
						// consumed the end tags of its fields; an entry whose end tag never comes
						// is not added.
						if(tag.equalsIgnoreCase("xiangce") && xiangce != null){
							xiangceList.getFavoritelist().add(xiangce);
							xiangce = null;
						}
						break;
				}
				evtType=xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// Parser errors are wrapped, while IOException from reading or closing passes through
			// unchanged.
			throw AppException.xml(e);
		} finally{
			inputStream.close();
		}		
		return xiangceList;
	}
	

		public static class Xiangce implements Serializable {
			
			public int id;
			public String title;
	        public String content;
	        public String url;
	        public String author;
	        public String authorpic;
	        public String addtime;
	        public String updatetime;
	        public String img1;
	        public String img2;
	        public String img3;
	        public int  picnum;
		}
		
	
}
