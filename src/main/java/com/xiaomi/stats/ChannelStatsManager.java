/*
 * Buffers channel statistics events and, while a timed enable window is open, drains them into
 * size-limited Thrift payloads. init must run before payloads are built, because newStatsItem and
 * buildPayload read pushContext. addStats queues events, enable opens the window, and pollPayload
 * turns queued entries into one payload. One shared instance comes from getInstance, and its
 * synchronized methods and getPushContext all lock that same object.
 */
package com.xiaomi.stats;

import com.xiaomi.push.service.XMPushService;
import com.xiaomi.push.service.av;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.NoSuchElementException;

import org.apache.thrift.protocol.k;

public class ChannelStatsManager {
	private boolean enabled = false;
	private long startTimeMs;
	private int durationMs;
	private e pushContext;
	private String appPackage;
	private com.xiaomi.channel.commonutils.stats.a statsBuffer = com.xiaomi.channel.commonutils.stats.a.a();

	public static ChannelStatsManager getInstance() {
		return SingletonHolder.INSTANCE;
	}

	public static e getPushContext() {
		synchronized (SingletonHolder.INSTANCE) {
			return SingletonHolder.INSTANCE.pushContext;
		}
	}

	/**
	 * Closes the window once more than durationMs has passed since startTimeMs. Only
	 * hasPendingStats calls it, so isEnabled can still report true after expiry until the next
	 * poll.
	 */
	private void resetIfExpired() {
		if (enabled && System.currentTimeMillis() - startTimeMs > durationMs) {
			enabled = false;
			startTimeMs = 0L;
		}
	}

	/**
	 * A repeat call with the same duration while enabled keeps the original start time; a new
	 * duration or a closed window restarts it. Example: 60 gives 60000 ms, while 700000 is above
	 * 604800 and stays at the 604800000 ms cap.
	 */
	public synchronized void enable(int duration) {
		if (duration <= 0) {
			return;
		}
		// duration is given in seconds and capped at seven days
		int durationMs = 604800000;
		if (duration <= durationMs / 1000) {
			durationMs = duration * 1000;
		}

		if (this.durationMs != durationMs || !enabled) {
			enabled = true;
			this.startTimeMs = System.currentTimeMillis();
			this.durationMs = durationMs;
			com.xiaomi.channel.commonutils.logger.b.c("enable dot duration = " + durationMs + " start = " + startTimeMs);
		}
	}

	public synchronized void init(XMPushService context) {
		pushContext = new e(context);
		appPackage = "";
		av.a().a(new g(this));
	}

	synchronized void addStats(com.xiaomi.push.thrift.b statsEvents) {
		statsBuffer.a(statsEvents);
	}

	public boolean isEnabled() {
		return enabled;
	}

	boolean hasPendingStats() {
		resetIfExpired();
		return enabled && statsBuffer.b() > 0;
	}

	synchronized com.xiaomi.push.thrift.c pollPayload() {
		if (hasPendingStats()) {
			// The byte budget is 750 when d.f accepts the context's a_4 and 375 otherwise.
			int payloadSoftLimit = com.xiaomi.channel.commonutils.network.d.f(pushContext.a_4) ? 750 : 75 * 5;
			return buildPayload(payloadSoftLimit);
		}
		return null;
	}

	synchronized com.xiaomi.push.thrift.b newStatsItem() {
		com.xiaomi.push.thrift.b item = new com.xiaomi.push.thrift.b();
		item.a(com.xiaomi.channel.commonutils.network.d.l(pushContext.a_4));
		item.a_4 = 0;
		item.c = 1;
		item.d((int) (System.currentTimeMillis() / 1000L));
		if (pushContext.b_3 != null)
			item.e(pushContext.b_3.f());
		return item;
	}

	/**
	 * When a is 0 the entry carries a ready-made b in c and it is used as is, or returned as null
	 * if c is another type. Any other a builds a CHANNEL_STATS_COUNTER item from a and b.
	 */
	private com.xiaomi.push.thrift.b toThriftStats(com.xiaomi.channel.commonutils.stats.a.a_2 stats) {
		com.xiaomi.push.thrift.b ret = null;
		if (stats.a == 0) {
			if (stats.c instanceof com.xiaomi.push.thrift.b) {
				ret = (com.xiaomi.push.thrift.b) stats.c;
			}
		} else {
			ret = newStatsItem();
			ret.a(com.xiaomi.push.thrift.a.CHANNEL_STATS_COUNTER.a());
			ret.c(stats.a);
			ret.c(stats.b);
		}
		return ret;
	}

	private com.xiaomi.push.thrift.c buildPayload(int maxSize) {
		List<com.xiaomi.push.thrift.b> statsList = new ArrayList<com.xiaomi.push.thrift.b>();
		com.xiaomi.push.thrift.c payload = new com.xiaomi.push.thrift.c(appPackage, statsList);
		if (!com.xiaomi.channel.commonutils.network.d.f(pushContext.a_4)) {
			payload.a(com.xiaomi.channel.commonutils.android.e.i(pushContext.a_4));
		}
		// Passing the payload through the protocol first makes its own bytes count toward maxSize
		// before any item is measured.
		org.apache.thrift.transport.b memoryTransport = new org.apache.thrift.transport.b(maxSize);
		org.apache.thrift.protocol.e protocol = new k.a().a(memoryTransport);
		try {
			payload.b(protocol);
		} catch (org.apache.thrift.f ex) {
		}
		LinkedList<com.xiaomi.channel.commonutils.stats.a.a_2> itemList = statsBuffer.c();
		try {
			// Entries are taken from the tail and written before the size check. One that pushes
			// the transport past maxSize is neither added to statsList nor removed from itemList.
			// Example with 375 bytes, a 40-byte header and 100-byte items: three fit and the
			// fourth ends the loop.
			while (itemList.size() > 0) {
				com.xiaomi.push.thrift.b statsEvents = toThriftStats(itemList.getLast());
				if (statsEvents != null) {
					statsEvents.b(protocol);
				}
				if (memoryTransport.a_() > maxSize) {
					return payload;
				}
				if (statsEvents != null) {
					statsList.add(statsEvents);
				}
				itemList.removeLast();
			}
		} catch (NoSuchElementException ex) {
		} catch (org.apache.thrift.f ex) {
		}
		return payload;
	}

	static class SingletonHolder {
		static final ChannelStatsManager INSTANCE = new ChannelStatsManager();
	}
}
