/*
 * Builds a headline digest from one RSS feed per news topic enabled in Config.checkNews. load
 * fetches the feeds synchronously and builds the text, and getPhrase returns it. Any exception
 * drops the partial text and keeps the previous phrase, which starts empty. With no topics
 * selected the phrase is the no-news message.
 */
package com.mellerel.RainbowAlarm;

import android.content.Context;

import java.util.Locale;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class InfoNews extends Info {
	Context context;
	public InfoNews(Context context){
		this.context=context;
	}
	@Override
	public void load() {
		try {
			String result = "";
			boolean[] checkednews = Config.getInstance().checkNews;
			int nchecked = 0;
			for(int i =0;i<checkednews.length;i++)
				if(checkednews[i])
					nchecked++;
			if(nchecked==0){
				phrase = context.getResources().getString(R.string.nonnews);
				return;
			}
			// Headlines per category, depending on how many categories are selected
			int[] quante = new int[8];
			// Fewer topics give more headlines each: one topic gets 5, two get 3 each, three get 2
			// each, and four or more get 1 each. Index 0 is never used because zero topics returns
			// early.
			quante[1] = 5;
			quante[2] = 3;
			quante[3] = 2;
			quante[4] = 1;
			quante[5] = 1;
			quante[6] = 1;
			quante[7] = 1;
			// Topic letters, in the same order as the Config.checkNews flags.
			char[] args={'w','n','b','m','t','e','s'};
			Document d;
			int max = quante[nchecked];

			for(int i =0;i<checkednews.length;i++)
				if(checkednews[i]){
					String url="https://news.google.com/news/feeds?cf=all&output=rss&topic="+args[i]+"&hl="+Locale.getDefault().getLanguage();
					d = Jsoup.connect(url).timeout(5000).userAgent("Mozilla/5.0 (Windows; U; Windows NT 5.1; en-US; rv:1.8.1.6) Gecko/20070725 Firefox/2.0.0.6").ignoreContentType(true).get();
					Elements elements = d.select("item title");

					// The category label is the feed title's text before the first '-'.
					String category = d.select("title").first().text().split("-")[0];
					result+=context.getResources().getString(R.string.news)+category+"\n\n";
					int count = 0;
					for(Element e : elements){
						String title;
						// Titles containing "..." are skipped. Others are cut at their last '-',
						// and only kept titles count toward max.
						if((title=e.text()).contains("...")){
							continue;
						}
						if(title.contains("-"))
							title = title.substring(0,title.lastIndexOf('-'));
						result+=title+"... \n\n";
						
						count++;
						if(count==max)
							break;
					}
				}

			phrase =  result;
		} catch (Exception e) {}


	}

	String phrase = "";
	@Override
	public String getPhrase() {
		return phrase;
	}

}
