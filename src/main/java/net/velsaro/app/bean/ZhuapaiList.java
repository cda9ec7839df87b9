/*
 * Builds a ZhuapaiList from an XML response holding a page size, zhuapai entries and optional
 * notice counts. parse reads the pull-parser events once: a zhuapai start tag opens an entry, its
 * id, title and url children fill it, and its end tag appends it to the list. The stream is closed
 * whether parsing succeeds or fails.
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
public class ZhuapaiList extends Entity {

	public final static int TYPE_ALL = 0;
	
	private int pageSize;
	
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	private List<Zhuapai> zhuapailist = new ArrayList<Zhuapai>();
	
	public List<Zhuapai> getFavoritelist() {
		return zhuapailist;
	}
	public void setFavoritelist(List<Zhuapai> zhuapailist) {
		this.zhuapailist = zhuapailist;
	}
	
	
	public static ZhuapaiList parse(InputStream inputStream)throws IOException, AppException {
		ZhuapaiList favlist = new ZhuapaiList();
		// Holds the open zhuapai entry and is null otherwise, which routes child tags either to
		// the entry or to the notice checks.
		Zhuapai favorite = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType=xmlParser.getEventType();
			while(evtType!=XmlPullParser.END_DOCUMENT){ 
				String tag = xmlParser.getName();
				switch(evtType){
					case XmlPullParser.START_TAG:
						if(tag.equalsIgnoreCase("pagesize")){
							favlist.setPageSize( StringUtils.toInt(xmlParser.nextText(), 0));
						}
						else if(tag.equalsIgnoreCase("zhuapai")){
							favorite = new Zhuapai();
						}
						else if(favorite != null)
						{
							if(tag.equalsIgnoreCase("id"))
							{
								favorite.id = StringUtils.toInt(xmlParser.nextText(), 0);
							}else if(tag.equalsIgnoreCase("title"))
							{
								favorite.title = xmlParser.nextText();
							}else if(tag.equalsIgnoreCase("url")){
								favorite.url = xmlParser.nextText();
							}
						}
						else if(tag.equalsIgnoreCase("notice")){
							favlist.setNotice(new Notice());
						}else if(favlist.getNotice() != null){
							if(tag.equalsIgnoreCase("atmeCount")){
								favlist.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if(tag.equalsIgnoreCase("msgCount")){
								favlist.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if(tag.equalsIgnoreCase("reviewCount")){
								favlist.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if(tag.equalsIgnoreCase("newFansCount")){
								favlist.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Only the entry's own end tag reaches here, since nextText consumes field
						// end tags; clearing favorite after adding stops further writes into it.
						if(tag.equalsIgnoreCase("zhuapai") && favorite != null){
							favlist.getFavoritelist().add(favorite);
							favorite = null;
						}
						break;
				}
				evtType=xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally{
			inputStream.close();
		}		
		return favlist;
	}
	

		/**
		 * One entry per zhuapai element, holding only the three fields parse fills.
		 */
		public static class Zhuapai implements Serializable {
			
			public int id;
			public String title;
	        public String url;
		}
		
	
}
