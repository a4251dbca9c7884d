/*
 * Walks a teacher from the app grid into the school news list, pulls up to load a second page, and
 * taps an item to open its web page. It checks the page parameter, the item count and the Url
 * extra.
 */
package com.renrinex.parent.news;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.support.v7.widget.RecyclerView;

import com.renrinex.parent.Host;
import com.renrinex.parent.R;
import com.renrinex.parent.web.WebActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The teachers' school news (NewsSchoolListActivity). */
@RunWith(RobolectricTestRunner.class)
public class SchoolNewsJobsTest {

    @Test
    public void schoolNewsPagesAndOpens() throws Exception {
        // school news: the first page, the second page below it, a piece of news opens its page
        Host.start(Host.TEACHER);
        Host.teacherApp("学校新闻");
        Host.await(NewsSchoolListActivity.class);
        assertTrue(Host.shows("秋季运动会"));
        // Pulling up on the refresh layout requests page 2. The adapter then holds the items of
        // both pages, four in all.
        Host.pullUp(R.id.refresh);
        Host.reveal(R.id.ryr_news, "读书月总结");
        assertEquals("2", Host.request("Information_TeacherService.GetNewsList").params.get("page"));
        assertEquals(4, ((RecyclerView) Host.find(R.id.ryr_news)).getAdapter().getItemCount());
        // The value Host.text returns after the tap is read for its Url extra.
        assertEquals("http://web.school-center.example/news/3", Host.text("科技节开幕").getIntent().getStringExtra("Url"));
        Host.await(WebActivity.class);
    }
}
