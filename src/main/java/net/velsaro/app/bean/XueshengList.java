/*
 * Reads an XML response into a page size, a list of Xuesheng records and optional notice counts.
 * parse walks the pull-parser events once. A Xuesheng start tag begins a record, the child tags up
 * to its end tag fill that record's fields, and the end tag appends the record to the list. Tags
 * seen while no record is open set the page size or the notice fields. The stream is closed when
 * parse returns or throws.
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
public class XueshengList extends Entity {

	public final static int TYPE_ALL = 0;
	
	private int pageSize;
	
	public int getPageSize() {
		return pageSize;
	}
	public void setPageSize(int pageSize) {
		this.pageSize = pageSize;
	}
	
	/**
	 * Begins empty and is filled in place through getFavoritelist during parse, so records keep
	 * their document order; a response with no Xuesheng elements leaves it empty.
	 */
	private List<Xuesheng> Xueshenglist = new ArrayList<Xuesheng>();
	
	public List<Xuesheng> getFavoritelist() {
		return Xueshenglist;
	}
	public void setXueshenglist(List<Xuesheng> Xueshenglist) {
		this.Xueshenglist= Xueshenglist;
	}
	
	
	public static XueshengList parse(InputStream inputStream)throws IOException, AppException {
		XueshengList xueshengList = new XueshengList();
		// The record being built; it stays null outside a Xuesheng element, so its child tag names
		// are only matched while a record is open.
		Xuesheng xuesheng = null;
		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType=xmlParser.getEventType();
			while(evtType!=XmlPullParser.END_DOCUMENT){ 
				String tag = xmlParser.getName();
				switch(evtType){
					case XmlPullParser.START_TAG:
						if(tag.equalsIgnoreCase("pagesize")){
							xueshengList.setPageSize( StringUtils.toInt(xmlParser.nextText(), 0));
						}
						else if(tag.equalsIgnoreCase("Xuesheng")){
							xuesheng = new Xuesheng();
						}
						
						else if(xuesheng != null){
							// Each child tag copies its element text into the matching field;
							// stuid is kept as text, not converted to a number.
							if(tag.equalsIgnoreCase("stuid")){
								xuesheng.stuid = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("username")) {
								xuesheng.username = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("userpic")) {
								xuesheng.userpic = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("sex")) {
								// sex, classid, carid and waibao_id are the only numeric fields;
								// each is converted with 0 passed as the default, so <sex>1</sex>
								// stores 1.
								xuesheng.sex = StringUtils.toInt(xmlParser.nextText(), 0);
							}
							else if (tag.equalsIgnoreCase("classid")) {
								xuesheng.classid = StringUtils.toInt(xmlParser.nextText(), 0);
							}
							else if (tag.equalsIgnoreCase("classname")) {
								xuesheng.classname = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("carid")) {
								xuesheng.carid = StringUtils.toInt(xmlParser.nextText(), 0);
							}
							else if (tag.equalsIgnoreCase("waibao_id")) {
								xuesheng.waibao_id = StringUtils.toInt(xmlParser.nextText(), 0);
							}
							else if (tag.equalsIgnoreCase("stu_birth")) {
								xuesheng.stu_birth = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("stu_home_x")) {
								// Both pairs of coordinate values are stored as the raw element
								// text, with no numeric parsing.
								xuesheng.stu_home_x = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("stu_home_y")) {
								xuesheng.stu_home_y = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("now_x")) {
								xuesheng.now_x = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("now_y")) {
								xuesheng.now_y = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("stu_health")) {
								xuesheng.stu_health = xmlParser.nextText();
							}
							
							else if (tag.equalsIgnoreCase("stu_health_time")) {
								xuesheng.stu_health_time = xmlParser.nextText();
							}
							
							else if (tag.equalsIgnoreCase("stu_xinqing")) {
								xuesheng.stu_xinqing = xmlParser.nextText();
							}
							
							else if (tag.equalsIgnoreCase("startpic")) {
								xuesheng.startpic = xmlParser.nextText();
							}
							
							else if (tag.equalsIgnoreCase("startname")) {
								xuesheng.startname = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("startmobile")) {
								xuesheng.startmobile = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("kaoqing_start")) {
								xuesheng.kaoqing_start = xmlParser.nextText();
							}
							
							else if (tag.equalsIgnoreCase("endpic")) {
								xuesheng.endpic = xmlParser.nextText();
							}
							
							else if (tag.equalsIgnoreCase("endname")) {
								xuesheng.endname = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("endmobile")) {
								xuesheng.endmobile = xmlParser.nextText();
							}
							else if (tag.equalsIgnoreCase("kaoqing_end")) {
								xuesheng.kaoqing_end = xmlParser.nextText();
							}
						}
						
						
						else if(tag.equalsIgnoreCase("notice")){
							xueshengList.setNotice(new Notice());
						}else if(xueshengList.getNotice() != null){
							if(tag.equalsIgnoreCase("atmeCount")){
								xueshengList.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if(tag.equalsIgnoreCase("msgCount")){
								xueshengList.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if(tag.equalsIgnoreCase("reviewCount")){
								xueshengList.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}else if(tag.equalsIgnoreCase("newFansCount")){
								xueshengList.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
							}
						}
						break;
					case XmlPullParser.END_TAG:
						// Field end tags are never seen here because nextText leaves the parser on
						// them and next() moves on, so this fires once per record; resetting to
						// null keeps later tags out of the finished record.
						if(tag.equalsIgnoreCase("Xuesheng") && xuesheng != null){
							xueshengList.getFavoritelist().add(xuesheng);
							xuesheng = null;
						}
						break;
				}
				evtType=xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			// XML syntax errors surface as an AppException, while IOException propagates
			// unchanged.
			throw AppException.xml(e);
		} finally{
			inputStream.close();
		}		
		return xueshengList;
	}
	

		/**
		 * One record per Xuesheng element; fields whose tags are absent keep 0 or null.
		 */
		public static class Xuesheng implements Serializable {
			
			public String stuid;
	        public String username;
	        public String userpic;
	        public int  sex;
	        public int  classid;
	        public String  classname;
	        public int  carid;
	        public int  waibao_id;
	        public String stu_birth;
	        public String stu_home_x;
	        public String stu_home_y;
	        public String now_x;
	        public String now_y;
	        public String stu_health;
	        public String stu_health_time;
	        public String stu_xinqing;
	        public String	startpic;
	        public String	startname;
	        public String	startmobile	;
	        public String	kaoqing_start	;
	        public String	endpic;
	        public String	endname;
	        public String	endmobile	;
	        public String	kaoqing_end;
	        
		}
		
	
}
