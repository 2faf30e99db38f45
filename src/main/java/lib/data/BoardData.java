package lib.data;

import java.io.Serializable;

import lib.comm.Common;

/**
 * One post or comment of the board. Serializable so a post can go in the "data" extra.
 */
public class BoardData implements Serializable {
	String TAG = "BoardData";

	int boardKey;
	int userKey;
	String name;
	String memberName;
	String msgTime;
	String msgBody;
	int comment;

	public int getBoardKey() { return boardKey; }
	public void setBoardKey(int boardKey) { this.boardKey = boardKey; }

	public int getUserKey() { return userKey; }
	public void setUserKey(int userKey) { this.userKey = userKey; }

	public String getName() { return name; }
	public void setName(String name) { this.name = name; }

	public String getMemberName() { return memberName; }
	public void setMemberName(String memberName) { this.memberName = memberName; }

	public String getMsgTime() { return msgTime; }
	public void setMsgTime(String msgTime) { this.msgTime = msgTime; }

	public String getMsgBody() { return msgBody; }
	public void setMsgBody(String msgBody) { this.msgBody = msgBody; }

	/** The number of comments on the post. */
	public int getComment() { return comment; }
	public void setComment(int comment) { this.comment = comment; }

	public String getProfileUrl() { return Common.url_photo + userKey; }
}
