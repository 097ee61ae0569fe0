/*
 * Ordered style runs plus a cursor i, so repeated findS calls at rising positions scan forward
 * from the last hit; the no-arg form holds one default run covering every position.
 */
package com.midatec.app.tool.web;

import java.util.ArrayList;

public class LylSeqs {
	public ArrayList<LylSeq> lylSeqs;
	public int i = 0;

	public LylSeqs() {
		lylSeqs = new ArrayList<LylSeq>();
		LylSeq tmp=new LylSeq(new LylStyle(), 0);
		tmp.end=Integer.MAX_VALUE;
		lylSeqs.add(tmp);
		i = 0;
	}

	public LylSeqs(ArrayList<LylSeq> lylSeqs) {
		this.lylSeqs = lylSeqs;
		i = 0;
	}

	// 找到包含该位置的seq的样式
	public LylStyle findS(int wei) {
		// Binary search only runs when the cursor is past the last run or the position lies before
		// the cursor's run; otherwise the scan starts at i.
		if (i == lylSeqs.size() || wei < lylSeqs.get(i).start)
			i = findSeqIndex(wei);
		for (int j = i; j < lylSeqs.size(); j++)
			if (wei < lylSeqs.get(j).end) {
				i = j;
				return lylSeqs.get(j).lylStyle;
			}
		// Reached when no run from i onward ends after the position.
		return null;
	}

	/**
	 * Returns the last index whose start is at most wei, else 0. With starts 0, 5, 9 and wei 7:
	 * mid 1 (5<=7) sets low 1, mid 2 (9>7) sets high 2, result 1.
	 */
	private int findSeqIndex(int wei) {
		int low = 0;
		int high = lylSeqs.size();
		while (low < high && high - low>1) {
			int mid = (low + high)/2;
			if (lylSeqs.get(mid).start <= wei)
				low = mid;
			else
				high = mid;
		}
		return low;
	}
}
