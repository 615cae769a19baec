/*
 * Repair score list that reuses MaintenScoreAdapter's rows and behaviour unchanged, adding only
 * its own type.
 */
package com.nortatec.carguard.adapter;

import android.content.Context;

import com.nortatec.carguard.modle.ScoreModel;

import java.util.List;

/**
 * 维修评价列表适配器，行与保养列表相同
 */
public class RepairScoreAdapter extends MaintenScoreAdapter {

	public RepairScoreAdapter(Context context, List<ScoreModel> list) {
		super(context, list);
	}
}
