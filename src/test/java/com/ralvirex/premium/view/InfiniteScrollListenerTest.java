package com.ralvirex.premium.view;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

public class InfiniteScrollListenerTest
{
	private final List<Integer> pages = new ArrayList<>();
	private final InfiniteScrollListener listener = new InfiniteScrollListener(7)
	{
		@Override
		public void loadMore(int page, int totalItemsCount)
		{
			pages.add(page);
		}
	};

	@Test
	public void asksForTheNextPageOnceAtTheEndOfAFullPage()
	{
		listener.onScroll(null, 0, 5, 7);   // last row not shown yet
		listener.onScroll(null, 2, 5, 7);   // end of page 1
		listener.onScroll(null, 2, 5, 7);   // still loading
		listener.onScroll(null, 9, 5, 14);  // page 2 arrived and its end is shown
		listener.onScroll(null, 12, 5, 17); // a short page: the list is complete
		assertEquals("[2, 3]", pages.toString());

		listener.onScroll(null, 2, 5, 7);   // a new, shorter list starts over
		assertEquals("[2, 3, 2]", pages.toString());
	}
}
