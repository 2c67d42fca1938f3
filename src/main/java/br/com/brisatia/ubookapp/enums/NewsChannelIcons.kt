/*
 * Resolves a news channel's icon key string to a drawable resource ID. The keys are private
 * constants compared inside getChannelIconRes, and @JvmStatic lets Java callers invoke it without
 * the object instance.
 */
package br.com.brisatia.ubookapp.enums

import androidx.annotation.DrawableRes
import br.com.brisatia.ubookapp.R

object NewsChannelIcons {
	private const val WORLD_ICON = "channel-world"
	private const val BRAZIL_ICON = "channel-brazil"
	private const val LATIN_AMERICA = "channel-latinamerica"
	private const val SPORT_ICON = "channel-sport"
	private const val CULTURE_ICON = "channel-culture"
	private const val BUSINESS_ICON = "channel-business"
	private const val AGRIBUSINESS_ICON = "channel-agribusiness"
	private const val TOP_NEWS_ICON = "channel-top-news"
	private const val TECHNOLOGY_ICON = "channel-technology"

	// Unknown or missing icons fall back to the world channel icon
	@JvmStatic
	@DrawableRes
	fun getChannelIconRes(icon: String?): Int {
		// The default is assigned first, so a null key, or one that matches no branch of the when
		// (which has no else), returns it unchanged.
		var iconRes = R.drawable.ic_news_channel_world
		if (icon != null) {
			// Comparison is exact: "channel-business" gives ic_news_channel_market, while
			// "Channel-Sport" matches nothing and keeps the world icon.
			when (icon) {
				WORLD_ICON -> iconRes = R.drawable.ic_news_channel_world
				BRAZIL_ICON -> iconRes = R.drawable.ic_news_channel_brazil
				LATIN_AMERICA -> iconRes = R.drawable.ic_news_channel_latin_america
				SPORT_ICON -> iconRes = R.drawable.ic_news_channel_sports
				CULTURE_ICON -> iconRes = R.drawable.ic_news_channel_culture
				BUSINESS_ICON -> iconRes = R.drawable.ic_news_channel_market
				AGRIBUSINESS_ICON -> iconRes = R.drawable.ic_news_channel_agribusiness
				TOP_NEWS_ICON -> iconRes = R.drawable.ic_news_channel_top_news
				TECHNOLOGY_ICON -> iconRes = R.drawable.ic_news_channel_technology
			}
		}
		return iconRes
	}
}
