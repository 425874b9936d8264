/*
 * Pairs the down and up flags that Pullable views check; the fields are package-private, so only
 * this package reads them.
 */
package com.solrolio.frame.views.pulltorefresh.pullableview;

/**
 * 可拉动的方向：NEITHER 都不可以，PULL_DOWN 只能下拉刷新，PULL_UP 只能上拉加载，BOTH 都可以
 */
public enum PullableStatus {
	NEITHER(false, false), PULL_DOWN(true, false), PULL_UP(false, true), BOTH(true, true);

	final boolean down;
	final boolean up;

	PullableStatus(boolean down, boolean up) {
		this.down = down;
		this.up = up;
	}
}
