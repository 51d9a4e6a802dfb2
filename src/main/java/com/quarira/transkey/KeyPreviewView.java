package com.quarira.transkey;

import android.content.Context;
import android.widget.ImageView;

/** Preview image of the pressed key in TransKeyPopOver; owner is the front end. */
class KeyPreviewView extends ImageView {
	final Object owner;

	KeyPreviewView(Object owner, Context context) {
		super(context);
		this.owner = owner;
	}
}
