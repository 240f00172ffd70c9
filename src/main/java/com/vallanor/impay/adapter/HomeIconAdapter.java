/*
 * Fills one page of a paged icon grid from a single shared list: each adapter is told the page
 * count, its own page index and the icons per page, and getCount and getView use these to pick the
 * slice of the list that belongs to that page. Each cell shows the icon's name and a drawable
 * looked up by its resource name. Each cell is sized to a third of the grid's height, so three
 * rows fill the page.
 */
package com.vallanor.impay.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallanor.impay.data.IconBean;
import com.vallanor.impay.ui.shangshuapay.R;

import java.util.ArrayList;

/**主界面图标
 * 图标适配器 
 *
 */
public class HomeIconAdapter extends BaseAdapter
{
	private static String TAG = "HomeIconAdapter";
	
	private Context context;
	private GridView mGv;
	private ArrayList<IconBean.IconMsgBean> miconmsglist;	
	/**
	 * Icons per full page; together with currentPage it gives the offset of this page's first icon
	 * in miconmsglist.
	 */
	private int iconNum;
	private int totalIconNum;
	private int pageNum;
	private int currentPage;

	public HomeIconAdapter(Context context, ArrayList<IconBean.IconMsgBean>  iconmsglist) {
		this.context = context;
		miconmsglist = iconmsglist;
	}
	public HomeIconAdapter(Context context, ArrayList<IconBean.IconMsgBean>  iconmsglist, int pageNum, int currentPage, int iconNum, int totalIcon) {
		this.context = context;
		miconmsglist = iconmsglist;
		this.pageNum = pageNum;
		this.currentPage = currentPage;
		this.iconNum = iconNum;
		this.totalIconNum = totalIcon;
	}
	
	/**
	 * This is the only constructor that sets mGv; the other constructors leave it null. getView
	 * takes the row height from the grid it draws in.
	 */
	public HomeIconAdapter(Context context, GridView view, ArrayList<IconBean.IconMsgBean> iconmsglist, int pageNum, int currentPage, int iconNum, int totalIcon) {
		this.context = context;
		mGv = view;
		miconmsglist = iconmsglist;
		this.pageNum = pageNum;
		this.currentPage = currentPage;
		this.iconNum = iconNum;
		this.totalIconNum = totalIcon;
	}

	//当前页的图标数：非最后一页为整页，最后一页为剩余图标数
	@Override
	public int getCount() 
	{
		int count = 0;
		if( pageNum==1 ) 
		{
			count = totalIconNum;
		}
		else if( pageNum>1 )
		{
			// Example: 20 icons, 9 per page, 3 pages: pages 0 and 1 give 9, page 2 gives 20 - 18 =
			// 2, and any later index gives 0; a page count of 0 or less also yields 0.
			if( (currentPage+1)<pageNum )
			{
				count = iconNum;
			}
			else if((currentPage+1)==pageNum)
			{
				count = totalIconNum-currentPage * iconNum;
			}
			else
			{
				count = 0;
			}
		}
		
		return count;
	}

	@Override
	public Object getItem(int arg0) {
		
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder;
		if( convertView == null )
		{
			viewHolder = new ViewHolder();
			// The context must be an Activity, since its layout inflater is reached through a
			// cast.
			convertView=((Activity) context).getLayoutInflater().inflate(R.layout.menu_item, null);
			viewHolder.icon = (ImageView) convertView.findViewById(R.id.imageView1);
			viewHolder.title = (TextView) convertView.findViewById(R.id.textView1);
			convertView.setTag(viewHolder);
		}
		else
		{
			viewHolder = (ViewHolder) convertView.getTag();
		}
		
		// Position 4 on page 1 with 9 icons per page reads list entry 13.
		viewHolder.title.setText(miconmsglist.get(currentPage * iconNum + position).getName());
		int resID = context.getResources().getIdentifier(miconmsglist.get(currentPage * iconNum + position).getRes(), "drawable", context.getPackageName());
		viewHolder.icon.setBackgroundResource(resID);
		
		//条目高度为列表高度的三分之一
		AbsListView.LayoutParams param = new AbsListView.LayoutParams( AbsListView.LayoutParams.MATCH_PARENT,  parent.getHeight()/3-10 );
		convertView.setLayoutParams(param);
		
		return convertView;
	}

	class ViewHolder
	{
		ImageView icon;
		TextView title;
	}
}
