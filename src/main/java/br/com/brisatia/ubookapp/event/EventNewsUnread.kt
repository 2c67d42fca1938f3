package br.com.brisatia.ubookapp.event

import com.brisatia.domain.NewsChannelForCountUnreadNews

/**
 * Unread news per followed channel, and their total.
 */
class EventNewsUnread(val newsChannelCountUnreadNewsList: ArrayList<NewsChannelForCountUnreadNews>, val total: Int)
