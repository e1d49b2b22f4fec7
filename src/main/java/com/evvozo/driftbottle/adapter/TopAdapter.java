/*
 * Fills a ranking list where each row shows a user's portrait, name, badges and one score, plus a
 * rank cell. Both the score and the rank drawables are chosen from the key type + qtype, with type
 * being top1000, top1001 or top1002 and qtype one of hot1000 to hot1003. getView picks charm,
 * fortune or userScore.win as number and hands it to User.setUserInfo, then choseTopPosition
 * passes the matching three drawables to setCharmDayPosition, which gives ranks 1 to 3 a badge
 * background with no text and later ranks their number on a plain background. Rows reuse their
 * views through the static Holder kept in each view's tag.
 */
package com.evvozo.driftbottle.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evvozo.driftbottle.R;
import com.evvozo.driftbottle.entity.TopUser;
import com.evvozo.driftbottle.model.User;

import java.util.List;

public class TopAdapter extends BaseAdapter {

	private List<TopUser> mList;
	private Context conttext;
	private String qtype;
	/**
	 * Joined with qtype into the lookup key; only the four-argument constructor sets it, so after
	 * the three-argument one it stays null.
	 */
	private String type;

	/**
	 * Leaves type null: the key then starts with the text "null" and matches no branch, so number
	 * stays 0 and choseTopPosition sets nothing on the rank view.
	 */
	public TopAdapter(Context context, String qtype, List<TopUser> data) {

		this.conttext = context;
		this.mList = data;
		this.qtype = qtype;
	}

	public TopAdapter(String type, String qtype, List<TopUser> data, Context context) {

		this.type = type;
		this.qtype = qtype;

		this.mList = data;
		this.conttext = context;
	}

	@Override
	public int getCount() {

		return mList == null ? 0 : mList.size();
	}

	@Override
	public Object getItem(int position) {

		return mList == null ? null : mList.get(position);
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

	    Holder holder;
		// The first use inflates the row and caches its four views in a Holder set as the tag;
		// recycled rows read the Holder back instead of calling findViewById again.
		if (convertView == null) {
			convertView = View.inflate(conttext, R.layout.listitem_top, null);
			holder = new Holder();
	        holder.iv_head = (ImageView) convertView.findViewById(R.id.listitem_top_portrait);
	        holder.tv_username = (TextView) convertView.findViewById(R.id.listitem_top_username);
	        holder.linLevel = (LinearLayout) convertView.findViewById(R.id.listitem_top_badge);
	        holder.tvPosition=(TextView) convertView.findViewById(R.id.listitem_top_position);
	        convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		TopUser model = mList.get(position);
		List<String> list = model.getBadgeList();

		// Stays 0 when the key matches none of the branches below.
		int number = 0;// 此处需要设置具体值，展示页面需要使用

		// Concatenation always yields a String, e.g. "top1001" + "hot1002" gives "top1001hot1002",
		// which selects userFortune below.
		String TypeQType = type + qtype;

		// Each board prefix accepts all four hot suffixes, so the score depends on type alone;
		// e.g. top1002 with any suffix reads userScore.win.
		if (TextUtils.equals(TypeQType, "top1000hot1002") || TextUtils.equals(TypeQType, "top1000hot1001")
				|| TextUtils.equals(TypeQType, "top1000hot1000") || TextUtils.equals(TypeQType, "top1000hot1003")) {
			// 魅力值
			number = model.userCharm;
		}
		// 财富榜需要做处理
		else if (TextUtils.equals(TypeQType, "top1001hot1002") || TextUtils.equals(TypeQType, "top1001hot1001")
				|| TextUtils.equals(TypeQType, "top1001hot1000") || TextUtils.equals(TypeQType, "top1001hot1003")) {
			// 财富值
			number = model.userFortune;
		} else if (TextUtils.equals(TypeQType, "top1002hot1002") || TextUtils.equals(TypeQType, "top1002hot1001")
				|| TextUtils.equals(TypeQType, "top1002hot1000") || TextUtils.equals(TypeQType, "top1002hot1003")) {
			// 战神，需要从userScore中获取
			number = model.userScore.win;
		}
		// Gender becomes a String by appending an empty string, and type, qtype and number go
		// along with the badge list; the rank passed next is position + 1, so the first row is
		// rank 1.
		User.setUserInfo(holder.iv_head, holder.tv_username, holder.linLevel, model.userPortraitUrl, model.userGender + "", model.userNickName,
				model.userIsVIP, model.getLevel(), list, type, qtype, number);
		//数字位置设置
		choseTopPosition(holder.tvPosition,position+1);

		return convertView;
	}
	
	
    /**
     * 数字位置设置
     */
	private void choseTopPosition(TextView textView,int position) {

		// A key matching none of the twelve branches leaves the TextView's text and background as
		// they were, including those set on a recycled row.
		String TopTypeQType = type + qtype;

		// Each branch passes the first, second and third place drawables for its key; e.g.
		// top1001hot1001 uses the badge_wealth_week set.
		if (TopTypeQType.equals("top1000hot1002")) {
			setCharmDayPosition(textView, position, R.drawable.badge_charm_day_1, R.drawable.badge_charm_day_2, R.drawable.badge_charm_day_3);
		} else if (TopTypeQType.equals("top1000hot1001")) {
			setCharmDayPosition(textView, position, R.drawable.badge_charm_week_1, R.drawable.badge_charm_week_2, R.drawable.badge_charm_week_3);
		} else if (TopTypeQType.equals("top1000hot1000")) {
			setCharmDayPosition(textView, position, R.drawable.badge_charm_all_1, R.drawable.badge_charm_all_2, R.drawable.badge_charm_all_3);
		} else if (TopTypeQType.equals("top1001hot1002")) {
			setCharmDayPosition(textView, position, R.drawable.badge_wealth_day_1, R.drawable.badge_wealth_day_2, R.drawable.badge_wealth_day_3);
		} else if (TopTypeQType.equals("top1001hot1001")) {
			setCharmDayPosition(textView, position, R.drawable.badge_wealth_week_1, R.drawable.badge_wealth_week_2, R.drawable.badge_wealth_week_3);
		} else if (TopTypeQType.equals("top1001hot1000")) {
			setCharmDayPosition(textView, position, R.drawable.badge_wealth_all_1, R.drawable.badge_wealth_all_2, R.drawable.badge_wealth_all_3);
		} else if (TopTypeQType.equals("top1002hot1002")) {
			setCharmDayPosition(textView, position, R.drawable.badge_king_day_1, R.drawable.badge_king_day_2, R.drawable.badge_king_day_3);
		} else if (TopTypeQType.equals("top1002hot1001")) {
			setCharmDayPosition(textView, position, R.drawable.badge_king_week_1, R.drawable.badge_king_week_2, R.drawable.badge_king_week_3);
		} else if (TopTypeQType.equals("top1002hot1000")) {
			setCharmDayPosition(textView, position, R.drawable.badge_king_all_1, R.drawable.badge_king_all_2, R.drawable.badge_king_all_3);
		} else if(TopTypeQType.equals("top1000hot1003")){
			setCharmDayPosition(textView, position, R.drawable.badge_charm_new_1, R.drawable.badge_charm_new_2, R.drawable.badge_charm_new_3);
		} else if(TopTypeQType.equals("top1001hot1003")){
			setCharmDayPosition(textView, position, R.drawable.badge_wealth_new_1, R.drawable.badge_wealth_new_2, R.drawable.badge_wealth_new_3);
		} else if(TopTypeQType.equals("top1002hot1003")){
			setCharmDayPosition(textView, position, R.drawable.badge_king_new_1, R.drawable.badge_king_new_2, R.drawable.badge_king_new_3);
		} 

	}


	/**
	 * 前三名使用对应徽章背景，其余显示名次
	 */
	private void setCharmDayPosition(TextView textView, int position, int drawRes1, int drawRes2, int drawRes3) {

		// Position is 1-based here: ranks 1 to 3 pass -1 so no text shows and the badge fills the
		// background, while rank 4 shows "4" over bg_top_list_item; colorid is -1 in all cases.
		switch (position) {

		case 1:

			setPositionStyle(textView, -1, -1, drawRes1);

			break;

		case 2:

			setPositionStyle(textView, -1,-1, drawRes2);

			break;

		case 3:

			setPositionStyle(textView, -1,-1, drawRes3);

			break;

		default:

			setPositionStyle(textView, position, -1, R.drawable.bg_top_list_item);

			break;

		}

	}

	/**
	 * 魅力榜 WEEK TOP3
	 */
	private void setCharmWeekPosition(TextView textView, int position) {

		// Same rank mapping as setCharmDayPosition with the weekly charm badges fixed in; the
		// black color it resolves goes to colorid, which setPositionStyle does not read, so only
		// text and background change.
		switch (position) {

		case 1:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_charm_week_1);

			break;

		case 2:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_charm_week_2);

			break;

		case 3:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_charm_week_3);

			break;

		default:

			setPositionStyle(textView, position, conttext.getResources().getColor(R.color.black), R.drawable.bg_top_list_item);

			break;

		}

	}

	/**
	 * 魅力榜 ALL TOP3
	 */
	private void setCharmAllPosition(TextView textView, int position) {

		// Same mapping with the badge_charm_all drawables; the black color has no effect on the
		// result.
		switch (position) {

		case 1:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_charm_all_1);

			break;

		case 2:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_charm_all_2);

			break;

		case 3:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_charm_all_3);

			break;

		default:

			setPositionStyle(textView, position, conttext.getResources().getColor(R.color.black), R.drawable.bg_top_list_item);

			break;

		}

	}

	/**
	 * 财富榜 DAY TOP3
	 */
	private void setWealthDayPosition(TextView textView, int position) {

		// Same mapping with the badge_wealth_day drawables for ranks 1 to 3 and the rank number on
		// bg_top_list_item after that.
		switch (position) {

		case 1:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_wealth_day_1);

			break;

		case 2:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_wealth_day_2);

			break;

		case 3:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_wealth_day_3);

			break;

		default:

			setPositionStyle(textView, position, conttext.getResources().getColor(R.color.black), R.drawable.bg_top_list_item);

			break;

		}

	}

	/**
	 * 财富榜 WEEK TOP3
	 */
	private void setWealthWeekPosition(TextView textView, int position) {

		// Same mapping with the badge_wealth_week drawables.
		switch (position) {

		case 1:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_wealth_week_1);

			break;

		case 2:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_wealth_week_2);

			break;

		case 3:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_wealth_week_3);

			break;

		default:

			setPositionStyle(textView, position, conttext.getResources().getColor(R.color.black), R.drawable.bg_top_list_item);

			break;

		}

	}

	/**
	 * 财富榜 ALL TOP3
	 */
	private void setWealthAllPosition(TextView textView, int position) {

		// Same mapping with the badge_wealth_all drawables.
		switch (position) {

		case 1:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_wealth_all_1);

			break;

		case 2:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_wealth_all_2);

			break;

		case 3:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_wealth_all_3);

			break;

		default:

			setPositionStyle(textView, position, conttext.getResources().getColor(R.color.black), R.drawable.bg_top_list_item);

			break;

		}

	}

	/**
	 * 战神榜 DAY TOP3
	 */
	private void setKingDayPosition(TextView textView, int position) {

		// Same mapping with the badge_king_day drawables.
		switch (position) {

		case 1:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_king_day_1);

			break;

		case 2:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_king_day_2);

			break;

		case 3:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_king_day_3);

			break;

		default:

			setPositionStyle(textView, position, conttext.getResources().getColor(R.color.black), R.drawable.bg_top_list_item);

			break;

		}

	}

	/**
	 * 战神榜 WEEK TOP3
	 */
	private void setKingWeekPosition(TextView textView, int position) {

		// Same mapping with the badge_king_week drawables.
		switch (position) {

		case 1:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_king_week_1);

			break;

		case 2:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_king_week_2);

			break;

		case 3:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_king_week_3);

			break;

		default:

			setPositionStyle(textView, position, conttext.getResources().getColor(R.color.black), R.drawable.bg_top_list_item);

			break;

		}

	}

	/**
	 * 战神榜 ALL TOP3
	 */
	private void setKingAllPosition(TextView textView, int position) {

		// Same mapping with the badge_king_all drawables.
		switch (position) {

		case 1:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_king_all_1);

			break;

		case 2:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_king_all_2);

			break;

		case 3:

			setPositionStyle(textView, -1, conttext.getResources().getColor(R.color.black), R.drawable.badge_king_all_3);

			break;

		default:

			setPositionStyle(textView, position, conttext.getResources().getColor(R.color.black), R.drawable.bg_top_list_item);

			break;

		}

	}

	/**
	 * 设置top位置
	 * 
	 * @param textView
	 * @param txtPos 显示的名次，-1 时不显示文字
	 * @param colorid 未使用
	 * @param drawPos 背景资源
	 */
	private void setPositionStyle(TextView textView, int txtPos, int colorid, int drawPos) {

		// -1 marks a badge rank; any other value, 0 included, is shown as its decimal text, and
		// clearing the text otherwise drops an old number from a recycled view.
		if (txtPos != -1) {

			textView.setText(txtPos + "");

		} else {

			textView.setText("");

		}

		// The background is set on every call, replacing a badge left by a recycled row.
		textView.setBackgroundResource(drawPos);

	}

	public List<TopUser> getmList() {

		return mList;
	}

	/**
	 * Swaps the list reference without notifying, so callers call notifyDataSetChanged to redraw.
	 */
	public void setmList(List<TopUser> mList) {

		this.mList = mList;
	}

	/**
	 * Static, so it holds no reference to the adapter; there is one instance per inflated row,
	 * stored as that row view's tag.
	 */
	static class Holder {
			
			ImageView iv_head;
			TextView tv_username, tvPosition;
			LinearLayout linLevel;
		}

}
