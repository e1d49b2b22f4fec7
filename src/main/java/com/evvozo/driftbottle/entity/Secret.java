/*
 * A secret post that travels in two forms: it is stored as an ORMLite row and read from server
 * JSON with Gson, so field names double as JSON keys. The string constants repeat those names for
 * queries and requests. clientState and serverState track a post's local publishing progress apart
 * from its server copy. Identity for equals, hashCode and list lookups rests only on clientId,
 * which prase fills from secretId when the server sends none.
 */
package com.evvozo.driftbottle.entity;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.evvozo.driftbottle.model.Comment;
import com.evvozo.driftbottle.model.User;
import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.LinkedList;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 密语(秘密)实体类
 * 
 */
public class Secret implements Serializable, Cloneable {

	/**
	 * 密语id
	 */
	public final static String SERVER_ID = "secretId";

	/**
	 * Column and JSON key names; each must match its field name exactly, because both ORMLite and
	 * Gson map by field name here.
	 */
	public static final String STATE = "state";
	/** 评论数 */
	public static final String COMMENT_NUM = "reviewNum";
	/** 文本类型图片url或文字信息 */
	public static final String CONTENT_TEXT = "content";
	public static final String CONTENT_IMG = "url";
	/**
	 * 文本类型（0/文本，1/texture.sqlite，2/录音，3/表情）
	 */
	public static final String CONTENT_TYPE = "contentType";
	/**
	 * 密语类型
	 */
	public static final String TYPE = "type";
	/**
	 * 密语状态
	 */
	public static final String RECOMMEND_ID = "recommendId";
	/**
	 * 点赞数
	 */
	public static final String SUPPORT_NUM = "supportNum";
	/**
	 * 用户信息
	 */
	public static final String USER_INFO = "userInfo";
	/**
	 * 创建时间
	 */
	public static final String CREATE_TIME = "createTime";

	/**
	 * 是否支持
	 */
	public static final String IS_SUPPORTED = "isSupported";

	/** 取消点赞 */
	public static final int IS_SUPPORTED_NO = 0;

	/** 点赞 */
	public static final int IS_SUPPORTED_YES = 1;

	/**
	 * 是否已赠送
	 */
	public static final String WG_TYPE = "wgType";

	public static final String CLIENT_ID = "clientId";

	/** 未赠送 */
	public static final int WG_TYPE_NOR = 0;

	/** 已赠送 */
	public static final int WG_TYPE_MISS = 1;

    /**
     * 纯标记 “密语”字段
     */
    public static final String IS_SECRET = "isSecret";

    /**
     * 纯标记 “密语”
     */
    public static final int IS_SECRET_YES = 1;

    /**
     * 纯标记 密语  非密语状态
     */
    public static final int IS_SECRET_NOR = 0;

	public static final String _ID = "_id";

    private static final long serialVersionUID = 1L;

    /**
     * Evaluates to the lowercased simple class name.
     */
    public static final String TABLE_NAME = Secret.class.getSimpleName().toLowerCase(Locale.getDefault());

    public static final String CLIENT_STATE = "clientState";//状态
    public static final int CLIENT_STATE_SUCCESS = 0;//成功
    public static final int CLIENT_STATE_START = 1;//发布中
    public static final int CLIENT_STATE_FAIL = 2;//发布失败

	//是否上传到服务器成功
	//0上传成功，1上传中，2上传失败
	public static final String SERVER_STATE = "serverState";//状态
	/**
	 * Assigned by prase to every secret parsed from the server.
	 */
	public static final int SERVER_STATE_NOR = 1;//正常状态，上传成功或本地存在的秘密


	@DatabaseField
	public int secretId;

	@DatabaseField(generatedId = true)
	public int _id;

	/**
	 * 状态，0保留，1删除，
	 */
	public static final int STATE_NOR = 0;
	public static final int STATE_DEL = 1;
	@DatabaseField()
	public int state;

	/** 评论数 */
	@DatabaseField
	public int reviewNum;

	/** 文本类型图片url或文字信息 */
	@DatabaseField
	public String content;
	@DatabaseField
	public String url;
	@DatabaseField
	public String shortPic;
	/**
	 * 文本类型（0/文本，1/texture.sqlite，2/录音，3/表情）
	 */
	@DatabaseField
	public int contentType;
	/**
	 * 密语类型
	 */
	@DatabaseField
	public int type;
	/**
	 * 密语状态
	 */
	@DatabaseField
	public int recommendId;
	/**
	 * 点赞数
	 */
	@DatabaseField
	public int supportNum;
	/**
	 * 是否是密语
	 */
	@DatabaseField
	public int isSecret;
	/**
	 * 用户信息
	 */
	@DatabaseField(dataType=DataType.SERIALIZABLE)
	public User userInfo;

	@DatabaseField
	public long createTime;

	/**
	 * 是否支持
	 */
	@DatabaseField
	public int isSupported;
	/**
	 * 是否已赠送
	 */
	@DatabaseField
	public int wgType;

	@DatabaseField
	public String belongUserId;

	@DatabaseField
	public String clientId;

	/**
	 * Defaults to success, so a secret built by either constructor, or by Gson without a
	 * "clientState" key, counts as published.
	 */
	@DatabaseField
	public int clientState = CLIENT_STATE_SUCCESS;

	@DatabaseField
	public int serverState;

	public LinkedList<Comment> comments;

	public Secret(String clientId){
		this.clientId = clientId;
	}
	public Secret(){

	}

	/**
	 * A null jObj returns a blank Secret with default values and a null belongUserId. Otherwise
	 * Gson builds a new object from the JSON text, and the method then sets the owner to mySelfId
	 * and marks it SERVER_STATE_NOR. A missing or empty clientId becomes the secretId text; for
	 * example, secretId 42 gives clientId "42".
	 */
	public static Secret prase(JSONObject jObj, String mySelfId){
		Secret secret = new Secret();
		if(jObj!=null){
			Gson gson = new Gson();
			secret = gson.fromJson(jObj.toString(),Secret.class);
			secret.belongUserId = mySelfId;
			if(TextUtils.isEmpty(secret.clientId)) secret.clientId = String.valueOf(secret.secretId);
            secret.serverState = SERVER_STATE_NOR;
		}
		return secret;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Hashes clientId alone to stay consistent with equals; a null clientId adds 0, which
		// gives 31.
		result = prime * result + ((clientId == null) ? 0 : clientId.hashCode());
		return result;
	}
	@Override
	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null)
			return false;
		if (getClass() != obj.getClass())
			return false;
		Secret other = (Secret) obj;
		// Two secrets with null clientId are equal, and so are two with the same clientId,
		// whatever their secretId or _id.
		if (clientId == null) {
			if (other.clientId != null)
				return false;
		} else if (!clientId.equals(other.clientId))
			return false;
		return true;
	}
	@Override
	public Object clone() throws CloneNotSupportedException {
		// Object.clone copies fields shallowly, so the clone shares userInfo and the comments list
		// with the original.
		return super.clone();
	}

	@Override
	public String toString() {
		return "Secret{" +
                ", recommendId=" + recommendId +
                ", secretId=" + secretId +
                ", state=" + state +
                '}';
	}

}
