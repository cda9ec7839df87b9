/*
 * Parses an XML response into one object holding header values, a list of Xc records and an
 * optional notice. parse makes a single pass over the pull-parser events and fills the header
 * fields from their own tags. Each xiangce start tag opens an Xc, whose id, title, url and addtime
 * children fill it, and the matching end tag appends it to the list. Notice counts go into the
 * inherited notice object, and the input stream is closed whether parsing succeeds or fails.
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
public class XiangceDetail extends Entity {

	public final static int TYPE_ALL = 0;
	private String xccontent;
	private String xcuserpic;
	private String xctitle;
	private int xcSize;
	private String xcaddtime;
	private String xcusername;
	public int getxcSize()
	{
		return xcSize;
	}
	public void setxcSize(int size)
	{
		this.xcSize = size;
	}
	public String getxctitle( )
	{
		return xctitle;
	}
	public void setxctitle(String title)
	{
		this.xctitle = title;
	}
	public String getxcusername( )
	{
		return xcusername;
	}
	public void setxcusername(String username)
	{
		this.xcusername = username;
	}
	public String getxcuserpic( )
	{
		return xcuserpic;
	}
	public void setxcuserpic(String userpic)
	{
		this.xcuserpic = userpic;
	}
	public String getxccontent( )
	{
		return xccontent;
	}
	public void setxccontent(String content)
	{
		this.xccontent = content;
	}
	public String getxcaddtime( )
	{
		return xcaddtime;
	}
	public void setxcaddtime(String addtime)
	{
		this.xcaddtime= addtime;
	}
	
	/**
	 * Starts empty, so a response without xiangce elements gives an empty list rather than null;
	 * parse appends through getXclist, which returns this same list object.
	 */
	private List<Xc> xiangcelist = new ArrayList<Xc>();
	
	public List<Xc> getXclist() {
		return xiangcelist;
	}
	public void setXiangcelist(List<Xc> xiangcelist) {
		this.xiangcelist= xiangcelist;
	}
	
	
	public static XiangceDetail parse(InputStream inputStream)throws IOException, AppException {
		XiangceDetail xiangZhiDetail = new XiangceDetail();
		Xc xc = null;

		XmlPullParser xmlParser = Xml.newPullParser();
		try {
			xmlParser.setInput(inputStream, "UTF-8");
			int evtType=xmlParser.getEventType();
			while(evtType!=XmlPullParser.END_DOCUMENT){ 
				String tag = xmlParser.getName();
				switch(evtType){
				case XmlPullParser.START_TAG:
					// Header tags are tested before the record branch, so they land on the outer
					// object even inside an open xiangce element; all tag names match regardless
					// of case.
					if(tag.equalsIgnoreCase("pagesize")){
						xiangZhiDetail.setxcSize( StringUtils.toInt(xmlParser.nextText(), 0));
					}else if(tag.equalsIgnoreCase("xctitle")){
						xiangZhiDetail.setxctitle(xmlParser.nextText());
					}else if(tag.equalsIgnoreCase("xcusername")){
						xiangZhiDetail.setxcusername( xmlParser.nextText());
					}else if(tag.equalsIgnoreCase("xcuserpic")){
						xiangZhiDetail.setxcuserpic(xmlParser.nextText());
					}
					else if(tag.equalsIgnoreCase("xccontent")){
						xiangZhiDetail.setxccontent(xmlParser.nextText());
					}
					else if(tag.equalsIgnoreCase("xcaddtime")){
						xiangZhiDetail.setxcaddtime(xmlParser.nextText());
					}
					else if(tag.equalsIgnoreCase("xiangce")){
						xc = new Xc();
					}
					
					else if(xc != null){
						if(tag.equalsIgnoreCase("id")){
							xc.id = StringUtils.toInt(xmlParser.nextText(), 0);
						}else if(tag.equalsIgnoreCase("title")){
							xc.title = xmlParser.nextText();
						}else if(tag.equalsIgnoreCase("url")){
							xc.url = xmlParser.nextText();
						}
						else if(tag.equalsIgnoreCase("addtime")){
							xc.addtime = xmlParser.nextText();
						}
					}
					
					
					else if(tag.equalsIgnoreCase("notice")){
						xiangZhiDetail.setNotice(new Notice());
					}else if(xiangZhiDetail.getNotice() != null){
						if(tag.equalsIgnoreCase("atmeCount")){
							xiangZhiDetail.getNotice().setAtmeCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("msgCount")){
							xiangZhiDetail.getNotice().setMsgCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("reviewCount")){
							xiangZhiDetail.getNotice().setReviewCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}else if(tag.equalsIgnoreCase("newFansCount")){
							xiangZhiDetail.getNotice().setNewFansCount(StringUtils.toInt(xmlParser.nextText(), 0));
						}
					}
					break;
				case XmlPullParser.END_TAG:
					// Field end tags never arrive here, because nextText leaves the parser on them
					// and next() moves past them; only the record's own end tag does. It adds the
					// record, and clearing xc stops later tags from writing into it.
					if(tag.equalsIgnoreCase("xiangce") && xc != null){
						xiangZhiDetail.getXclist().add(xc);
						xc = null;
					}
					break;
				}
				evtType=xmlParser.next();
			}
		} catch (XmlPullParserException e) {
			throw AppException.xml(e);
		} finally{
			// Runs after success and after an exception, so the caller's stream is always closed
			// once parse ends.
			inputStream.close();
		}		
		return xiangZhiDetail;
	}
	

		public static class Xc implements Serializable {
			
			public int id;
			public String title;
			public String url;
			public String addtime;
	}
	
}
