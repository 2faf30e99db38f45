/*
 * Talks to the app's server over HTTP POST. Each public method builds a JSON request from its
 * arguments and from user values kept by CommonFunction, then sends it with postJson, or with
 * postJsonWithFile when a cached image from FileManager goes along. It returns an integer result
 * read from the reply. Replies may also fill caller-supplied lists or objects, update stored user
 * values, or be saved to the chart database. Every request runs synchronously on the calling
 * thread, and every method catches its failures and returns a default result instead.
 */
package lib.utils;

import android.app.Activity;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;

import lib.comm.Common;
import lib.comm.CommonFunction;
import lib.comm.JSON;
import lib.data.BoardData;
import lib.data.UserData;
import lib.data.VideoData;
import lib.db.ChartDBHelper;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.HttpMultipartMode;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.FileBody;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONArray;
import org.json.JSONObject;

public class JsonManager {
	private String TAG = "JsonManager";
    
    /**
     * Hold the stream and parsed reply of the latest request; each call through postJson or
     * postJsonWithFile overwrites them, so one instance should serve one request at a time.
     */
    InputStream is=null;
    JSONObject jObj=null;
    
    Activity act;
    CommonFunction mCF; 
    FileManager fileManager;
    ChartDBHelper chartDBHelper;
	
	public JsonManager(Activity context) {
		this.act = context;
		this.mCF = new CommonFunction(context);
		this.fileManager = new FileManager(context);
		this.chartDBHelper = new ChartDBHelper(context);
	}
	
	/**
	 * Gives 0 on failure, since postJson then returns null and the read throws into the catch.
	 */
	public int getVersion() {
		int version = 0;
		try {
			
			JSONObject postData = new JSONObject();
			JSONObject jsonReceived = postJson(Common.url_getVersion, postData);
			version = jsonReceived.getInt(JSON.VERSION);
				
		} catch(Exception e) { e.printStackTrace(); }
		
		return version;
	}
	

	/**
	 * Defaults to 310 when no result can be read. The user key, decoded name and about are stored
	 * only for result 210 with status 0 and cleared otherwise, and the status is stored either
	 * way. A reply without a status still returns its result but leaves the stored values
	 * untouched.
	 */
	public int doLogin() {
		JSONObject c=null;

		int result = 310;
		try {
			JSONObject postData = new JSONObject();
			postData.put(JSON.AD_ID, mCF.getAdId());
			
            c = postJson(Common.url_doLogin, postData);
            result = c.getInt(JSON.RESULT);
            
            int status = c.getInt(JSON.STATUS);

            if( result == 210 && status == 0 ) {
                mCF.setUserKey(c.getInt(JSON.USER_KEY));
                mCF.setName(URLDecoder.decode(c.getString(JSON.NAME), "UTF-8") );
                mCF.setAbout(URLDecoder.decode(c.getString(JSON.ABOUT), "UTF-8") );
            } else {
                mCF.setUserKey(0);
                mCF.setName(null);
                mCF.setAbout(null);
            }

            mCF.setStatus(c.getInt(JSON.STATUS));
            
		} catch( Exception e ) {
		}
		
		return result;
	}
	

	
	/**
	 * Expects the profile image (type 10) to be saved in the cache first, and the stored name and
	 * about to be non-null, since URLEncoder throws on null and 310 would be returned. The
	 * returned user key and status are stored only for result 210 with status 0.
	 */
	public int doJoinFile() {
		JSONObject c 		   = null;
		JSONObject postData    = new JSONObject();
		
		int result   = 310;
		
		try {
			postData.put(JSON.USER_KEY, mCF.getUserKey());
			postData.put(JSON.NAME, URLEncoder.encode(mCF.getName(), "UTF-8"));
			postData.put(JSON.AD_ID, mCF.getAdId());
			
			postData.put(JSON.ABOUT, URLEncoder.encode(mCF.getAbout(), "UTF-8"));
			
			c = postJsonWithFile(Common.url_doJoinFile, postData, fileManager.loadBitmaptoFile(10));
			
			result  = c.getInt(JSON.RESULT);
			
			int userKey = c.getInt(JSON.USER_KEY);
			int status = c.getInt(JSON.STATUS);
			
			if( result == 210 && status == 0 ) {
    			mCF.setUserKey(userKey);
    			mCF.setStatus(status);
            } 
		} catch (Exception e) { e.printStackTrace(); }
		
        return result;
	}
	
    
    /**
     * Sends only the text fields and stores nothing from the reply; 0 is returned on failure.
     */
    public int updateProfile() {
    	JSONObject postData = new JSONObject();
    	int result   = 0;
    	
    	try {
			postData.put(JSON.AD_ID, mCF.getAdId());
			postData.put(JSON.USER_KEY, mCF.getUserKey());
			postData.put(JSON.NAME, URLEncoder.encode(mCF.getName(), "UTF-8"));
			postData.put(JSON.ABOUT, URLEncoder.encode(mCF.getAbout(), "UTF-8"));
			
			JSONObject c = postJson(Common.url_updateProfile, postData);
			result   = c.getInt(JSON.RESULT);
    	} catch(Exception e) { }
    	
    	
    	return result;
    }
    
    /**
     * The type picks the cached file as FileManager does, so it must be 10, 11 or 12.
     */
    public int updatePhoto(int type) {
    	JSONObject postData = new JSONObject();
    	int result = 0;
    	
    	try {
			postData.put(JSON.AD_ID, mCF.getAdId());
			postData.put(JSON.USER_KEY, mCF.getUserKey());
			
			JSONObject c = postJsonWithFile(Common.url_updatePhoto, postData, fileManager.loadBitmaptoFile(type));
			result   = c.getInt(JSON.RESULT);
    	} catch(Exception e) { e.printStackTrace(); }
    	
    	return result;
    }
    
    /**
     * Like updatePhoto plus the encoded name and about, which therefore must be non-null.
     */
    public int updateProfileFile(int type) {
    	JSONObject postData = new JSONObject();
    	int result = 0;
    	
    	try {
			postData.put(JSON.AD_ID, mCF.getAdId());
			postData.put(JSON.USER_KEY, mCF.getUserKey());
			postData.put(JSON.NAME, URLEncoder.encode(mCF.getName(), "UTF-8"));
			postData.put(JSON.ABOUT, URLEncoder.encode(mCF.getAbout(), "UTF-8"));  
			
			JSONObject c = postJsonWithFile(Common.url_updateProfileFile, postData, fileManager.loadBitmaptoFile(type));
			result   = c.getInt(JSON.RESULT);
    	} catch(Exception e) { e.printStackTrace(); }
    	
    	return result;
    }
    
    
    
	/**
	 * Rows are appended to the caller's list, which isn't cleared first. If a row fails to parse,
	 * the rows before it stay in the list, nothing is written to the database, and the result
	 * already read is returned.
	 */
	public int getChartList(ArrayList<VideoData> chartList) {
		int result = 300;
		try {
			JSONObject postData = new JSONObject();
			JSONObject jsonReceived = postJson(Common.url_getChartList, postData);
			result = jsonReceived.getInt(JSON.RESULT);
			
			JSONArray jsonArray = jsonReceived.getJSONArray(JSON.ARRAY);
			
			for( int i=0; i<jsonArray.length(); i++ ) {
				JSONObject obj = jsonArray.getJSONObject(i);
				VideoData data = new VideoData();
				data.setRank(obj.getInt(JSON.RANK));
				data.setTitle(obj.getString(JSON.TITLE));
				data.setName(obj.getString(JSON.NAME));
				data.setVideoId(obj.getString(JSON.VIDEO_ID));
				data.setImgUrl(obj.getString(JSON.URL));
				chartList.add(data);
			}
			
			// 차트 만들기 성공하고, 리스트 제대로 받았으면 디비에 들고 있는다. 
			if( result == 200 && chartList.size() > 0 ) {
				chartDBHelper.insertChartList(chartList);
			}
			
		} catch(Exception e) { e.printStackTrace(); }
		
		return result;
	}
	
	
	/**
	 * Fills dataSet in place. The result is read first, so a reply missing a user field still
	 * returns its result but leaves dataSet only partly set.
	 */
	public int getUserData(int userKey, UserData dataSet) {
		int result = 300;
		try {
			JSONObject postData = new JSONObject();
			postData.put(JSON.USER_KEY, userKey);
			
			JSONObject jsonReceived = postJson(Common.url_getUserData, postData);
			result = jsonReceived.getInt(JSON.RESULT);
			
			dataSet.setUserKey(jsonReceived.getInt(JSON.USER_KEY));
			dataSet.setName(URLDecoder.decode(jsonReceived.getString(JSON.NAME), "UTF-8"));
			dataSet.setAbout(URLDecoder.decode(jsonReceived.getString(JSON.ABOUT), "UTF-8"));
			
		} catch(Exception e) { e.printStackTrace(); }
		
		return result;
	}

	/**
	 * Unlike the other list calls this defaults to 0, and rows are read from the message-key,
	 * from-key and from-name fields; each time string is converted by CommonFunction.getDate.
	 */
	public int getUserBoardList(int userKey, int msgKey, ArrayList<BoardData> dataArr) {
		int result = 0;
		
		try {
			JSONObject postData = new JSONObject();
			postData.put(JSON.USER_KEY, userKey);
			postData.put(JSON.MSG_KEY, msgKey);
			
			JSONObject c = postJson(Common.url_getUserBoardList, postData);
			result = c.getInt(JSON.RESULT);
			
			JSONArray jsonArray = c.getJSONArray(JSON.ARRAY);
			
			for( int i=0; i<jsonArray.length(); i++ ) {
				JSONObject obj = jsonArray.getJSONObject(i);
				
				BoardData data = new BoardData();
				
				data.setBoardKey(obj.getInt(JSON.MSG_KEY));
				data.setUserKey( obj.getInt(JSON.FROM_KEY) );
				data.setName(URLDecoder.decode(obj.getString(JSON.FROM_NAME), "UTF-8") );
				data.setMsgTime(mCF.getDate(obj.getString(JSON.MSG_TIME)) );

				data.setMsgBody( URLDecoder.decode(obj.getString(JSON.MSG_BODY), "UTF-8") );
				data.setComment(obj.getInt(JSON.CNT));
				dataArr.add(data);
			}
			
		} catch(Exception e) { e.printStackTrace(); }
		
		return result;
	}
	
	
	public int getBoardList(int boardKey, int memeberId, ArrayList<BoardData> dataArr) {
		int result = 300;
		
		try {
			JSONObject postData = new JSONObject();
			postData.put(JSON.INDEX, boardKey);
			// A member id of 0 leaves the filter field out of the request altogether.
			if( memeberId != 0 ) {
				postData.put(JSON.MEMBER_ID, memeberId);
			}
			
			JSONObject c = postJson(Common.url_getBoardList, postData);
			result = c.getInt(JSON.RESULT);
			
			JSONArray jsonArray = c.getJSONArray(JSON.ARRAY);
			
			for( int i=0; i<jsonArray.length(); i++ ) {
				JSONObject obj = jsonArray.getJSONObject(i);
				
				BoardData data = new BoardData();
				data.setBoardKey(obj.getInt(JSON.INDEX));
				data.setUserKey(obj.getInt(JSON.USER_KEY));
				data.setMemberName(obj.getString(JSON.MEMBER_NAME));
				data.setName(URLDecoder.decode(obj.getString(JSON.NAME), "UTF-8"));
				data.setMsgTime(mCF.getDate(obj.getString(JSON.TIME)) );
				data.setMsgBody(URLDecoder.decode(obj.getString(JSON.TEXT), "UTF-8"));
				data.setComment(obj.getInt(JSON.CNT));
				dataArr.add(data);
			}
		} catch(Exception e) { e.printStackTrace(); }
		
		return result;
	}
	
	public int doWriteBoard(int memberId, String text) {
		int result = 300;
		try {
			JSONObject postData = new JSONObject();
			postData.put(JSON.USER_KEY, mCF.getUserKey());
			
			postData.put(JSON.TEXT, URLEncoder.encode(text, "UTF-8"));
			
			// As in getBoardList, 0 sends the post without a member field.
			if( memberId != 0 ) {
				postData.put(JSON.MEMBER_ID, memberId);
			}
			
			JSONObject jsonReceived = postJson(Common.url_doWriteBoard, postData);
			result = jsonReceived.getInt(JSON.RESULT);

		} catch(Exception e) { e.printStackTrace(); }
		
		return result;
	}
	
	public int doReport( int type, int index ) {
		int result = 300;
		try {
			JSONObject postData = new JSONObject();
			postData.put(JSON.TYPE, type);
			postData.put(JSON.INDEX, index);
			JSONObject jsonReceived = postJson(Common.url_doReport, postData);
			result = jsonReceived.getInt(JSON.RESULT);
		} catch(Exception e) { e.printStackTrace(); }
		
		return result;
	}
	
	/**
	 * Takes the author key and name from the given BoardData rather than the stored user, and
	 * sends its board key as the index.
	 */
	public int doWriteComment(BoardData data) {
		int result = 300;
		
		try {
			JSONObject postData = new JSONObject();
			postData.put(JSON.INDEX, data.getBoardKey());
			postData.put(JSON.USER_KEY, data.getUserKey());
			postData.put(JSON.NAME, URLEncoder.encode(data.getName(), "UTF-8"));
			postData.put(JSON.TEXT, URLEncoder.encode(data.getMsgBody(), "UTF-8"));

			JSONObject jsonReceived = postJson(Common.url_doWriteComment, postData);
			result = jsonReceived.getInt(JSON.RESULT);
			
		} catch(Exception e) { e.printStackTrace(); }
		
		return result;
	}
	
	
	/**
	 * Reads the same index, user key, name, time and text fields as getBoardList, but no member
	 * name or count.
	 */
	public int getCommentList( int boardKey, ArrayList<BoardData> dataArr) {
		int result = 300;
		
		try {
			JSONObject postData = new JSONObject();
			postData.put(JSON.INDEX, boardKey);
			
			JSONObject c = postJson(Common.url_getCommentList, postData);
			result = c.getInt(JSON.RESULT);
			JSONArray jsonArray = c.getJSONArray(JSON.ARRAY);
			
			for( int i=0; i<jsonArray.length(); i++ ) {
				JSONObject obj = jsonArray.getJSONObject(i);

				BoardData data = new BoardData();
				data.setBoardKey(obj.getInt(JSON.INDEX));
				data.setUserKey(obj.getInt(JSON.USER_KEY));
				data.setName(URLDecoder.decode(obj.getString(JSON.NAME), "UTF-8") );
				data.setMsgTime(mCF.getDate(obj.getString(JSON.TIME)) );
				data.setMsgBody(URLDecoder.decode(obj.getString(JSON.TEXT), "UTF-8") );
				dataArr.add(data);
			}
			
		} catch(Exception e) { e.printStackTrace(); }
		
		return result;
	}

	/**
	 * Failures are swallowed without logging and give 310.
	 */
	public int doWithdraw() {
		int result = 310;
		try {
			
            JSONObject postData = new JSONObject();
            postData.put(JSON.USER_KEY, mCF.getUserKey());
            JSONObject c = postJson(Common.url_doWithdraw, postData);
            result = c.getInt(JSON.RESULT);
			
		} catch( Exception e ) { }
		
		return result;		
	}
	
	
	
	/**
	 * Sends postData as a UTF-8 JSON body, or a POST with no body when it is null, with 10000 ms
	 * allowed for connecting. The reply is read line by line, re-joined with newline characters,
	 * which JSON ignores between tokens, and parsed as one object. Any failure, including a reply
	 * that isn't a JSON object, returns null.
	 */
	public JSONObject postJson(String url, JSONObject postData) {
		// a failed request must not hand back the previous response
		jObj = null;
		HttpClient client = new DefaultHttpClient();
		try {
	        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit
	        HttpPost post = new HttpPost(url);
	        
	        post.setHeader("Content-Type", "application/json");
	        
	        if (postData != null) {
		        String str = postData.toString();
                StringEntity se = new StringEntity(str, "UTF-8");
                post.setEntity(se);
	        }

	        HttpResponse response = client.execute(post);
	        HttpEntity httpEntity = response.getEntity();
	        is = httpEntity.getContent();
	        
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	        	sb.append(line + "\n");
	        }
	        is.close();
	    
	        String json = sb.toString();

	        jObj = new JSONObject(json);
	        
             
	   } catch(Exception e) { e.printStackTrace(); }
	   // Closes the connection, and with it the reply's stream, on success and failure alike.
	   finally { client.getConnectionManager().shutdown(); }
	   
	   return jObj;   
	}
	
	
	/**
	 * Sends a multipart form with the file in a part named file and the request JSON as text in a
	 * part named json. postData must be non-null because its text is read unconditionally. It
	 * returns null on any failure, like postJson, and logs the URL at error level on each call.
	 */
	public JSONObject postJsonWithFile(String url, JSONObject postData, File file) {
		// a failed request must not hand back the previous response
		jObj = null;
		HttpClient client = new DefaultHttpClient();
		try {
	        
	        HttpConnectionParams.setConnectionTimeout(client.getParams(), 10000); //Timeout Limit
	        HttpPost post = new HttpPost(url);
	        
	        MultipartEntity entity = new MultipartEntity(HttpMultipartMode.BROWSER_COMPATIBLE);
	        entity.addPart("file", new FileBody(file));
	        entity.addPart("json", new StringBody(postData.toString()));
	        
	        Log.e(TAG, ">> " + url);

	        post.setEntity(entity);
	        HttpResponse response = client.execute(post);
	        
	        HttpEntity httpEntity = response.getEntity();
	        
	        is = httpEntity.getContent();
	        BufferedReader reader = new BufferedReader(new InputStreamReader(is,"UTF-8"),8);
	        StringBuilder sb = new StringBuilder();
	        String line = null;
	        while ((line = reader.readLine()) != null) {
	        	sb.append(line + "\n");
	        }
	        is.close();
	    
	        String json = sb.toString();
	        
	        jObj = new JSONObject(json);
          
		} catch( Exception e ) { e.printStackTrace(); }
		finally { client.getConnectionManager().shutdown(); }
		
		return jObj;
	}
}
