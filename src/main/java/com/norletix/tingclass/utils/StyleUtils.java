/*
 * Static helpers that restyle an existing Button or ImageButton as a tile inside a TableRow. Each
 * call builds fresh TableRow.LayoutParams, then sets the background drawable, text, padding and
 * text look, so the last call made on a button decides its style. The add-tile method reuses the
 * basic square style and then overrides its text, colour and background, so the order of calls
 * there matters. No state is kept between calls.
 */
package com.norletix.tingclass.utils;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.text.TextUtils.TruncateAt;
import android.view.Gravity;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TableRow;

import com.norletix.tingclass.activity.R;

public class StyleUtils {
	/**设置css大圆弧形块样式**/
	public static void setStyleBlocks(Context con,Button btn,String txt){
		//设置样式：如果新建则需要重新设置Params
		TableRow.LayoutParams trl = new TableRow.LayoutParams(DataFormat.transDipToPx(con, 126), DataFormat.transDipToPx(con, 126));
		// setMargins takes left, top, right and bottom, so only a top gap and a right gap are set,
		// which space the tile from the row above and from the next tile.
		trl.setMargins(0, DataFormat.transDipToPx(con, 8), DataFormat.transDipToPx(con, 8), 0);
		btn.setLayoutParams(trl);
		btn.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.block_my_sel));
		btn.setText(txt);
		btn.setPadding(DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4));
		btn.setTextColor(Color.WHITE);
		// The text is held to one line with an end ellipsis, so a long title shows its start and
		// then an ellipsis instead of wrapping.
		btn.setLines(1);
		btn.setEllipsize(TruncateAt.END);
		// With no unit argument, setTextSize uses scaled pixels (sp).
		btn.setTextSize(16);
	}
	
	public static void setStyleBlocks2(Context con,Button btn,String txt){
		//设置样式：如果新建则需要重新设置Params
		TableRow.LayoutParams trl = new TableRow.LayoutParams(TableRow.LayoutParams.MATCH_PARENT, DataFormat.transDipToPx(con, 126));
		trl.span = 2;
		trl.setMargins(0, DataFormat.transDipToPx(con, 8), DataFormat.transDipToPx(con, 8), 0);
		btn.setLayoutParams(trl);
		btn.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.block_my_sel));
		btn.setText(txt);
		btn.setPadding(DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4));
		btn.setTextColor(Color.WHITE);
		// Two lines are allowed before the end ellipsis, unlike the one-line square tile.
		btn.setLines(2);
		btn.setEllipsize(TruncateAt.END);
		btn.setTextSize(16);
		btn.layout(0, DataFormat.transDipToPx(con, 8), DataFormat.transDipToPx(con, 8), 0);
		btn.setGravity(Gravity.CENTER);
	}
	
	public static void setStyleBlocksTOP(Context con,Button btn,String txt,Drawable img){
		//设置样式：如果新建则需要重新设置Params
		TableRow.LayoutParams trl = new TableRow.LayoutParams();
		// The height is switched to fill the row, and weight 0.3 gives this cell a share of the
		// row's spare width in proportion to the other weighted cells.
		trl.height = TableRow.LayoutParams.MATCH_PARENT;
		trl.weight = 0.3f;
		btn.setLayoutParams(trl);
		// The background is the caller's drawable, not a resource, and no margins, line limit or
		// ellipsis are set here.
		btn.setBackgroundDrawable(img);
		btn.setText(txt);
		btn.setPadding(DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4));
		btn.setTextColor(Color.WHITE);
		btn.setGravity(Gravity.CENTER);
	}
	
	/**设置css加资源类大圆弧形块样式**/
	public static void setStyleBlocksPlus(Context con,Button btn,String txt){
		//设置样式：如果新建则需要重新设置Params
		TableRow.LayoutParams trl = new TableRow.LayoutParams(0, TableRow.LayoutParams.MATCH_PARENT,1.0f);
		trl.setMargins(0, DataFormat.transDipToPx(con, 8), DataFormat.transDipToPx(con, 8), 0);
		btn.setLayoutParams(trl);
		btn.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.block_plus_sel));
		btn.setText(txt);
		btn.setPadding(DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4));
		btn.setScrollContainer(true);
		btn.setTextColor(Color.WHITE);
		btn.setLines(2);
		btn.setEllipsize(TruncateAt.END);
		btn.setTextSize(16);
		btn.layout(0, DataFormat.transDipToPx(con, 8), DataFormat.transDipToPx(con, 8), 0);
	}
	
	/**设置css加媒体类大圆弧形块样式**/
	public static void setStyleBlockAdd(Context con,Button btn){
		// The method starts from the fixed square style and then overrides text, colour and
		// background below, so calling setStyleBlocks afterwards would undo these overrides.
		setStyleBlocks(con, btn, "+");
		// Only the label changes here; the single line and end ellipsis set by setStyleBlocks stay
		// in place.
		btn.setText("       +       ");
		btn.setTextSize(16);
		// The text is a light grey, rgb 184,184,184, on the add-tile background.
		btn.setTextColor(Color.rgb(184, 184, 184));
		btn.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.block_add_sel));
	}
	/**设置css大圆弧形块样式,可以设置span**/
	public static void setStyleBlocks(Context con,Button btn,int span,String txt){
		//设置样式：如果新建则需要重新设置Params
		TableRow.LayoutParams trl = new TableRow.LayoutParams(DataFormat.transDipToPx(con, 126), DataFormat.transDipToPx(con, 126));
		// span lets the cell cover several table columns, but the width stays the fixed 126 value
		// whatever span is passed.
		trl.span = span ;
		trl.setMargins(0, DataFormat.transDipToPx(con, 8), DataFormat.transDipToPx(con, 8), 0);
		btn.setLayoutParams(trl);
		btn.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.block_my_sel));
		btn.setText(txt);
		btn.setPadding(DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4));
		btn.setTextColor(Color.WHITE);
		btn.setSingleLine(true);
		btn.setEllipsize(TruncateAt.END);
		btn.setTextSize(16);
		btn.layout(0, DataFormat.transDipToPx(con, 8), DataFormat.transDipToPx(con, 8), 0);
		btn.setGravity(Gravity.CENTER);
	}
	
	/**设置圆图片块样式**/
	public static void setStyleBlocks(Context con,ImageButton btn){
		// This ImageButton version has the same square size and margins but sets no text, and it
		// uses the block_plus_sel background.
		TableRow.LayoutParams trl = new TableRow.LayoutParams(DataFormat.transDipToPx(con, 126), DataFormat.transDipToPx(con, 126));
		trl.setMargins(0, DataFormat.transDipToPx(con, 8), DataFormat.transDipToPx(con, 8), 0);
		btn.setLayoutParams(trl);
		btn.setBackgroundDrawable(con.getResources().getDrawable(R.drawable.block_plus_sel));
		btn.setPadding(DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4), DataFormat.transDipToPx(con, 4));
		}
}
