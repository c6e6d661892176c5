/*
 * Holds one row's child views and its bound list position, refreshed on every getView call.
 */
package ui.adapter;

import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

class ViewHolder
{
	int id;
	CheckBox mCheckBox;
	ImageView imageViewthumb;
	TextView tvInfo;
	ImageView imageViewTrim;
	ImageView imageViewShare;
	ImageView imageViewInfo;
	ImageView imageViewDelete;
}
