package br.com.brisatia.ubookapp.event

import com.brisatia.domain.NewsChannel

/**
 * Unread news per followed channel (each channel with its quantity), and their total.
 */
class EventNewsUnread(val newsChannelCountUnreadNewsList: ArrayList<NewsChannel>, val total: Int)
