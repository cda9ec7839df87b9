/*
 * Wraps a JSON reply string and converts between JSON text and Doc maps. The constructors and
 * parse keep three views of one reply: the raw text, a JSONArray made by wrapping that text in
 * square brackets, and that array's first element as a JSONObject. The Updatefanhui overloads
 * build reply-shaped strings from fixed templates by text substitution, splicing in the array from
 * ListgetJosnarray. moveString and moveDoc edit matching objects inside a JSON array string.
 * getlist and getMynewslist turn array text into Doc or NewsItem lists.
 */
package net.velsaro.app.bean;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.tortavia.app.AppException;
import net.tortavia.viewpager.NewsItem;
import net.velsaro.app.api.Doc;
import net.velsaro.app.util.StringUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSONString extends Entity {

	private static final long serialVersionUID = 1L;
	private String fanhui;
	private JSONObject jsonobject;
	private JSONArray jsonarry;
	
	/**
	 * Sets pagesize to the list size as a string and replaces the quoted placeholder, quotes
	 * included, with the serialised array, so jsonarray holds a real array. For two docs this
	 * yields "pagesize":"2" and "jsonarray":[{...},{...}]. Exceptions are only printed, and the
	 * template is returned with whatever replacements were already made.
	 */
	public String Updatefanhui(List<Doc> doclist){
		String fanhui = "{\"pagesize\":\"@page@\",\"login\":\"set\",\"text\":\"初始化\",\"jsonarray\":\"@jsonarray@\",\"notice\":[]}";
		try {
		 fanhui = "{\"pagesize\":\"@page@\",\"login\":\"set\",\"text\":\"初始化\",\"jsonarray\":\"@jsonarray@\",\"notice\":[]}"
				.replaceAll("@page@", String.valueOf(doclist.size()));
		 fanhui = fanhui.replace("\"@jsonarray@\"", ListgetJosnarray(doclist).toString());
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return  fanhui; 
	}
	/**
	 * Keeps pagesize "0" and an empty jsonarray and puts the docs under the caller's key instead.
	 * The bare size call makes a null list fail before any replacement, which returns the template
	 * with the placeholder still in it.
	 */
	public String Updatefanhui(List<Doc> doclist,String jsonArryname){
		String fanhui = "{\"pagesize\":\"0\",\"login\":\"set\",\"text\":\"初始化\",\"jsonarray\":[],\"" +jsonArryname+ "\":\"@jsonarray@\",\"notice\":[]}";
		try {
		 doclist.size();
		 fanhui = fanhui.replace("\"@jsonarray@\"", ListgetJosnarray(doclist).toString());
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return  fanhui; 
	}
	/**
	 * Produces an object without jsonarray and notice keys and adds one extra string pair whose
	 * name and value are inserted as raw text.
	 */
	public String Updatefanhui(List<Doc> doclist,String jsonArryname,String aString,String aStringvalue){
		String fanhui = "{\"pagesize\":\"0\",\"login\":\"set\",\"text\":\"初始化\",\"" +jsonArryname+ "\":\"@jsonarray@\",\"" +aString+ "\":\"" +aStringvalue+ "\"}";
		try {
		 doclist.size();
		 fanhui = fanhui.replace("\"@jsonarray@\"", ListgetJosnarray(doclist).toString());
		} catch (Exception e) {
			e.printStackTrace();
			
		}
		return  fanhui; 
	}
	/**
	 * Stores the raw text first, then parses it wrapped in brackets so that a single object
	 * becomes element 0. If parsing fails, the array is empty and both parsed views stay null. If
	 * element 0 is not an object, the array is kept but the object view is null.
	 */
	public JSONString(String string) {

		try {
			this.setfanhui(string);
			JSONArray jsonArray = new JSONArray();
		    String ss="[" + string + "]";
			try {
				jsonArray = new JSONArray(ss);
				
				
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			if (jsonArray.length()>0) {
				
			
			JSONObject jsonObject = jsonArray.optJSONObject(0);
			this.setArry(jsonArray);
			this.setObject(jsonObject);
			}
		
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	public JSONObject getObject() {
		return jsonobject;
	}
	public void setObject(JSONObject jsonobject) {
		this.jsonobject = jsonobject;
	}
	public String getfanhui() {
		return fanhui;
	}
	public void setfanhui(String fanhui) {
		this.fanhui = fanhui;
	}
	public JSONArray getArrry() {
		return jsonarry;
	}
	public void setArry(JSONArray jsonObject) {
		this.jsonarry = jsonObject;
	}
	
	/**
	 * Parses the given text, not the stored reply; a malformed element stops the loop and returns
	 * the items built before it.
	 */
	public List<NewsItem> getMynewslist(String jsonString) {
		List<NewsItem> list = new ArrayList<NewsItem>();
		NewsItem newsItem;
		try {
			JSONArray jsonarray = new JSONArray(jsonString);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jObject = jsonarray.getJSONObject(i);
				newsItem = new NewsItem(jObject);
				list.add(newsItem);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * In each object of the array, when key name holds the string value, puts movename with
	 * movevalue. The loop breaks right after the put, so the key iterator does not continue over
	 * the changed object. Returns the reserialised array; on any JSON error it returns the input
	 * unchanged, because the result is assigned only after the loop.
	 */
	public String moveString(String jsonString,String name,String value,String movename,String movevalue) {

		try {
			JSONArray jsonarray = new JSONArray(jsonString);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jObject = jsonarray.getJSONObject(i);	
				Iterator iter = jObject.keys();	
				 while (iter.hasNext()) {  
			            String key =  String.valueOf(iter.next());
			            String cc = jObject.getString(key);
			            if(cc.equals(value)&&key.equals(name)){
			            	
			            	jObject.put(movename, movevalue);
			            	break;
			            }
			        }  
				jsonarray.put(i, jObject);
				
			}
			 jsonString=jsonarray.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonString;
	}

	public String moveDoc(String jsonString,String name,String value,Doc doc) {

		try {
			JSONArray jsonarray = new JSONArray(jsonString);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jObject = jsonarray.getJSONObject(i);	
				Iterator iter = jObject.keys();	
				boolean changeboolean=false;
				 while (iter.hasNext()) {  
			            String key =  String.valueOf(iter.next());
			            String cc = jObject.getString(key);
			            if(cc.equals(value)&&key.equals(name)){
			            	changeboolean=true;
			            	break;
			            }
			        }  
				 if (changeboolean) {
					 // Every entry of the doc is written as its string form and overwrites
					 // same-named keys in the matched object.
					 Set<Map.Entry> cSet = (Set<Map.Entry>) doc.entrySet();
						for (Map.Entry entry : cSet) {
							jObject.put(entry.getKey().toString(), entry.getValue().toString());
							}  
				}
				
				jsonarray.put(i, jObject);
				
			}
			 jsonString=jsonarray.toString();

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonString;
	}

	/**
	 * Copies every key of each object into a Doc with string values; a parse error returns the
	 * Docs collected so far.
	 */
	public static List getlist(String jsonString) {
		List<Doc> list = new ArrayList<Doc>();

		try {
			JSONArray jsonarray = new JSONArray(jsonString);
			for (int i = 0; i < jsonarray.length(); i++) {
				JSONObject jObject = jsonarray.getJSONObject(i);
				Iterator iter = jObject.keys();
				Doc doc = new Doc();
				while (iter.hasNext()) {
					String key = String.valueOf(iter.next());
					doc.put(key, jObject.getString(key));
				}
				list.add(doc);
			}

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return list;
	}

	/**
	 * Values become strings through toString, so a doc holding the Integer 5 under id gives
	 * "id":"5" rather than a number.
	 */
	public JSONArray ListgetJosnarray(List<Doc> list) {

		JSONArray jsonarray = new JSONArray();
		try {
			for (Doc doc : list) {
				
				 JSONObject jSONObject = new JSONObject();
				 
                 Set<Map.Entry> cSet = (Set<Map.Entry>) doc.entrySet();
                 
					for (Map.Entry entry : cSet) {
						jSONObject.put(entry.getKey().toString(), entry.getValue().toString());
						}  
					jsonarray.put(jSONObject);
			}
				}catch (JSONException e) {
			e.printStackTrace();
		}

		return jsonarray;

	}

	
	/**
	 * Reads only the first array element. The four base counts are required. The other three are
	 * read only when wodefenxiang is present and not null, and then chengzhangdangan and
	 * jiankangdangan are required too. On any error the counts already set are kept and notice is
	 * still replaced.
	 */
	public void setnewsNotice(String json) {
		Notice notice2 = new Notice();  
     
        try {
			JSONArray js = new JSONArray(json); 	
			notice2.setAtmeCount(js.getJSONObject(0).getInt("atmeCount"));  
            notice2.setMsgCount(js.getJSONObject(0).getInt("msgCount")); 
            notice2.setReviewCount(js.getJSONObject(0).getInt("reviewCount"));   
            notice2.setNewFansCount(js.getJSONObject(0).getInt("newFansCount")); 
            if (!js.getJSONObject(0).isNull("wodefenxiang")) {
				notice2.setwodefenxiang(js.getJSONObject(0).getInt("wodefenxiang"));
				notice2.setchengzhangdangan(js.getJSONObject(0).getInt("chengzhangdangan"));
				notice2.setjiankangdangan(js.getJSONObject(0).getInt("jiankangdangan"));
			}
        
		} catch (JSONException e) {
			e.printStackTrace();
		}
        this.notice = notice2;
	}
 
    /**
     * Starts every instance with a default reply whose pagesize is 0 and whose jsonarray and
     * notice are empty, so the parsed views are non-null before parse overwrites them.
     */
    public JSONString() {
    	   try {
			setfanhui("{\"pagesize\":\"0\",\"login\":\"set\",\"text\":\"初始化\",\"jsonarray\":[],\"notice\":[]}");
			
			 String text ="["
             + "{\"pagesize\":\"0\",\"login\":\"set\",\"text\":\"初始化\",\"jsonarray\":[],\"notice\":[]}"
             + "]";
               JSONArray jsonArray = new JSONArray(text);
        	 JSONObject js = jsonArray.optJSONObject(0);
        	 setArry(jsonArray);
        	 setObject(js);
		} catch (JSONException e) {
			e.printStackTrace();
		}
          

    }
    /**
     * Unlike the string constructor, a JSON error here is thrown as AppException instead of
     * leaving empty views. The stream is closed in finally whether reading succeeds or fails.
     */
    public static JSONString parse(InputStream inputStream) throws IOException,
            AppException {
        JSONString res = new JSONString();
 
        try  
        {     
    		String json = StringUtils.inputStreamToString(inputStream);
            res.setfanhui(json);
            String text ="[" + json 
                    + "]";
                      JSONArray jsonArray = new JSONArray(text);
                   	 JSONObject js = jsonArray.optJSONObject(0);
                   	 
                   	 res.setObject(js);
                   	 res.setArry(jsonArray);
            
        } catch (JSONException e)
        {
            throw  AppException.xml(e);   
            }  
        finally
        {
            inputStream.close();                
        } 
        return res;
    }

}
