package gps.ils.vor.glasscockpit.data.wind

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.util.Log
import androidx.preference.PreferenceManager
import gps.ils.vor.glasscockpit.tools.AppUtils
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response
import java.io.IOException
import java.util.ArrayList
import java.util.Collections
import java.util.HashMap
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.concurrent.CopyOnWriteArrayList
import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicInteger
import kotlin.math.min

/**
 * Wind data repository singleton.
 *
 * A background worker thread loads the cached manifest, checks for manifest updates,
 * serves queued tile requests from the local cache or downloads them, and keeps decoded
 * tiles in a memory cache limited by byte size.
 */
class WindRepository(context: Context) : WindMarker {

	private val appContext: Context = context.applicationContext

	/** App version code, compared with the manifest's minimum app version. */
	@Volatile
	private var appVersionCode = 0

	init {
		try {
			// On failure the version stays 0. Any manifest that sets a positive minimum app
			// version then gets problem code 3.
			appVersionCode = appContext.packageManager.getPackageInfo(appContext.packageName, 0).versionCode
		} catch (e: Exception) {
			e.printStackTrace()
		}
	}

	/** Listeners notified about manifest changes and loaded tiles. */
	private val listeners = CopyOnWriteArrayList<LoadListener>()

	// ===== Manifest state =====
	@Volatile private var manifest: WindManifest? = null
	@Volatile private var manifestEtag: String? = null
	@Volatile private var manifestFetchedAt: Long = 0
	@Volatile private var manifestProblem = 0
	@Volatile private var nextManifestCheck: Long = 0
	@Volatile private var lastError: String = ""

	/** Foreground gate: no manifest checks or tile downloads while the app is not on screen.
	 * Cached tiles are still loaded. */
	@Volatile private var foreground = true

	/**
	 * Updates the foreground state. On entering the foreground a manifest check
	 * is requested from the running worker.
	 */
	fun onForegroundChanged(isForeground: Boolean) {
		foreground = isForeground
		// When the worker is stopped only the flag is updated. The next start() forces a manifest
		// check anyway.
		if (isForeground && running) {
			manifestCheckRequested = true
			worker?.interrupt()
		}
	}

	/** Time of the last manifest download attempt; limits attempts to one per minute
	 * while a manifest is loaded. */
	@Volatile private var lastManifestAttempt: Long = 0

	// ===== Memory cache =====
	/** Decoded tiles in access order (least recently used first). */
	private val memCache = LinkedHashMap<TileKey, WindGrid>(256, 0.75f, true)
	private var memCacheBytes: Long = 0

	// ===== Pending requests =====
	/** Thread-safe set of tiles already queued/downloading to prevent duplicates. */
	private val pending = HashSet<TileKey>()
	/** Per-tile backoff after download failure. retryAfter is an absolute time in ms. */
	private val failures = HashMap<TileKey, RetryState>()
	private val queue = LinkedBlockingQueue<TileKey>()

	// ===== Cache cleanup =====
	private var lastCleanup: Long = 0

	// ===== Worker thread =====
	private var worker: Thread? = null
	@Volatile private var running = false
	@Volatile private var manifestCheckRequested = false
	@Volatile private var noNetworkUntil: Long = 0

	companion object {
		private const val TAG = "WindRepository"

		/** Setting: address of the wind service (manifest.json and the tiles below it). */
		const val SERVER_URL_KEY = "WindRepository.serverUrl"

		/** Flip on to log manifest/tile fetches and the queue drain report. */
		@JvmField
		val WIND_LOG = false

		/** Longest time the worker waits for a queued tile before checking the manifest schedule again. */
		private const val WORKER_POLL_MS = 30_000L

		/** Memory cache limit across all wind tiles. */
		private const val MEM_CACHE_BYTES = 16L * 1024 * 1024

		/** Retry delay after a failed manifest check. */
		private const val MANIFEST_RETRY_MS = 120_000L

		/** Minimum time between manifest attempts once a manifest is loaded. */
		private const val MANIFEST_MIN_FORCE_MS = 60_000L

		/** Earliest next manifest check after a successful one. */
		private const val MANIFEST_MIN_PERIOD_MS = 900_000L

		/** Pause for tile downloads after finding no usable network. */
		private const val NO_NETWORK_RETRY_MS = 30_000L

		/** Retry delay for a tile that is missing on the server for the current run. */
		private const val NOT_FOUND_RETRY_MS = 1_800_000L

		/** Per tile download failure backoff base and cap. */
		private const val FAIL_BACKOFF_BASE_MS = 60_000L
		private const val FAIL_BACKOFF_MAX_MS = 900_000L

		/** Interval of the periodic tile cache cleanup. */
		private const val CLEANUP_PERIOD_MS = 3_600_000L

		/** The singleton reference (assigned under the class lock). */
		private var instance: WindRepository? = null

		/** Returns the singleton instance, creating it on the first call. */
		@JvmStatic
		fun getInstance(context: Context): WindRepository {
			synchronized(WindRepository::class.java) {
				if (instance == null) {
					instance = WindRepository(context)
				}
				// Later calls return the first instance and ignore their context.
				return instance!!
			}
		}

		/** Forwards the foreground state to the instance, see [onForegroundChanged]. */
		@JvmStatic
		fun setAppForeground(isForeground: Boolean) {
			instance?.onForegroundChanged(isForeground)
		}

		/** Returns the manifest of the instance, or null if there is none. */
		@JvmStatic
		fun getCurrentManifest(): WindManifest?
			= instance?.manifest

		/** Problem code of the current manifest, or 0 when there is no instance. */
		@JvmStatic
		fun getCurrentManifestProblem(): Int
			= instance?.manifestProblem ?: 0

		/**
		 * True while any tile request is queued or in progress.
		 */
		@JvmStatic
		val hasPendingTiles: Boolean
			get() {
				val inst = instance ?: return false
				synchronized(inst.pending) {
					return !inst.pending.isEmpty()
				}
			}

		/**
		 * Decodes tile bytes, refusing content whose valid time or tile position doesn't
		 * match the key it was requested or stored under.
		 */
		@JvmStatic
		fun decodeTile(key: TileKey, bytes: ByteArray?): WindGrid? {
			if (bytes == null) return null
			return try {
				val grid = WindGrid.readMaybeGzipped(bytes)
				// validTime is in seconds and the key time parses to milliseconds, hence the
				// factor 1000.
				val validMs = 1000L * grid.validTime
				if (validMs != UtcTime.parseDate(key.time)) {
					if (WIND_LOG) Log.w(TAG, "dropping ${key.path()}: valid_time $validMs != key time")
					return null
				}
				// The tile id is recomputed from a point half a degree inside the grid's
				// south-west corner. A grid stored under the wrong key is rejected instead of
				// being drawn in the wrong place.
				val expectTile = WindManifest.tileKey(grid.lat0 + 0.5, grid.lon0 + 0.5, null, grid.tileDeg)
				if (expectTile != key.tileId) {
					if (WIND_LOG) Log.w(TAG, "dropping ${key.path()}: tile window mismatch")
					return null
				}
				grid
			} catch (e: IOException) {
				if (WIND_LOG) Log.w(TAG, "tile decode failed $key: ${e.message}")
				null
			} catch (e: RuntimeException) {
				if (WIND_LOG) Log.w(TAG, "tile decode failed $key: ${e.message}")
				null
			}
		}

		// ===== Shared HTTP client =====
		private var httpClient: OkHttpClient? = null

		/** Shared HTTP client, created on first use with 15 s and 30 s timeouts. */
		@JvmStatic
		fun getHttpClient(): OkHttpClient {
			synchronized(WindRepository::class.java) {
				if (httpClient == null) {
					val builder = OkHttpClient.Builder()
					builder.connectTimeout(15L, TimeUnit.SECONDS)
					builder.readTimeout(30L, TimeUnit.SECONDS)
					httpClient = builder.build()
				}
				return httpClient!!
			}
		}

		/** Counts loaded manifests and tiles, so renderers can tell when new data arrived. */
		private val progressCount = AtomicInteger()

		/** @return current value of [progressCount] */
		@JvmStatic
		val progressTileCount: Int
			get() = progressCount.get()

		/** True when there is no instance or its network check passes, see [isNetworkAvailable]. */
		@JvmStatic
		val isNetworkUsable: Boolean
			get() {
				val inst = instance ?: return true
				return inst.isNetworkAvailable()
			}

		/**
		 * Worker thread body: loads the cached manifest, runs the startup cache maintenance,
		 * then checks the manifest schedule and processes queued tiles until stopped.
		 */
		@JvmStatic
		fun runWorker(repo: WindRepository) {
			val thread = Thread.currentThread()
			val cache = WindTileCache()
			cache.open()
			val stored = cache.readManifest()
			if (stored != null) {
				val cachedManifest = WindManifest.parseManifest(stored.json)
				if (cachedManifest != null) {
					repo.manifest = cachedManifest
					progressCount.incrementAndGet()
					repo.manifestEtag = stored.etag
					repo.manifestFetchedAt = stored.fetchedAt
					val appVersion = repo.appVersionCode
					// Same problem-code rule as for a downloaded manifest: 1 manifest version
					// above 1, 2 tile format other than 1, 3 app version below the manifest's
					// minimum, otherwise 0.
					repo.manifestProblem = if (cachedManifest.manifestVersion > 1) 1
						else if (cachedManifest.tileFormatVersion != 1) 2
						else if (cachedManifest.minAppVersionCode > appVersion) 3
						else 0
					repo.scheduleNextManifestCheck(stored.fetchedAt)
					cachedManifest.normalize()
					AppUtils.setWindUpdateTime(stored.fetchedAt)
					repo.notifyManifestChanged()
				}
			}
			repo.lastCleanup = AppUtils.getUtcNowMillis()
			cache.evictOld(repo.lastCleanup)
			cache.countTiles()
			// no separate compaction: evictOld already trims the cache to its size cap
			// The first loop pass always forces a manifest check, even when a cached manifest is
			// still within its schedule.
			repo.manifestCheckRequested = true
			// The worker == thread check ends this loop after stop() followed by start(). A newer
			// worker then owns the repository, even though running is true again.
			while (repo.running && repo.worker == thread) {
				try {
					if (repo.manifestCheckRequested) {
						repo.manifestCheckRequested = false
						repo.fetchManifest(cache, true)
					}
					val now = AppUtils.getUtcNowMillis()
					if (repo.foreground && now >= repo.nextManifestCheck) {
						repo.fetchManifest(cache, false)
					}
					if (now - repo.lastCleanup > CLEANUP_PERIOD_MS) {
						repo.lastCleanup = now
						cache.evictOld(now)
					}
					val key = repo.queue.poll(WORKER_POLL_MS, TimeUnit.MILLISECONDS)
					if (key != null) {
						repo.processTile(cache, key)
					}
				} catch (e: InterruptedException) {
					// woken up for a manifest check or stop
				} catch (e: Exception) {
					Log.e(TAG, "worker", e)
				} catch (e: OutOfMemoryError) {
					Log.e(TAG, "worker", e)
				}
			}
			cache.close()
		}
	}

	/** Removes a listener previously registered with [addListener]. */
	fun removeListener(listener: LoadListener?) {
		listeners.remove(listener)
	}

	/**
	 * Queue a tile for loading unless it is already in memory, in backoff or pending.
	 * Ignored while the worker is stopped.
	 */
	fun requestTile(key: TileKey) {
		if (!running) return
		synchronized(memCache) {
			// A memory hit is checked before the backoff and pending sets, so already loaded tiles
			// never enter the queue.
			if (memCache.containsKey(key)) return  // already cached
		}
		if (isInBackoff(key)) return
		synchronized(pending) {
			// add() returning false means the key is already queued or being processed. It is
			// removed from pending only in processTile's finally block or by drainQueue or stop.
			if (!pending.add(key)) return
		}
		queue.offer(key)
	}

	/**
	 * Request a manifest check on the worker thread.
	 */
	fun requestManifestCheck() {
		manifestCheckRequested = true
		worker?.interrupt()
	}

	/** Start the background worker thread. No-op if already running. */
	fun start() {
		synchronized(this) {
			if (running) return
			running = true
			val thread = Thread({ runWorker(this) }, TAG)
			worker = thread
			thread.priority = Thread.MIN_PRIORITY
			thread.start()
		}
	}

	/** Stop the background worker and clear all pending requests. */
	fun stop() {
		synchronized(this) {
			if (!running) return
			running = false
			// The queue is cleared before pending, so a concurrent requestTile cannot be blocked
			// by a pending key whose queue entry is gone.
			queue.clear()
			synchronized(pending) { pending.clear() }
			worker?.interrupt()
			worker = null
		}
	}

	/** Register a listener for tile load events. Thread-safe. */
	fun addListener(listener: LoadListener?) {
		if (listener != null) {
			listeners.addIfAbsent(listener)
		}
	}

	/**
	 * Runs of the given layer, tile and time held in the memory cache, newest first.
	 */
	fun getAvailableRuns(layer: String, tileId: String, time: String): ArrayList<String> {
		val runs = ArrayList<String>()
		synchronized(memCache) {
			for (k in memCache.keys) {
				if (k.layer == layer && k.tileId == tileId && k.time == time && !runs.contains(k.run)) runs.add(k.run)
			}
		}
		if (runs.size > 1) {
			Collections.sort(runs, Collections.reverseOrder())
		}
		return runs
	}

	/** Get a cached tile if available. */
	fun getCachedTile(key: TileKey): WindGrid? {
		synchronized(memCache) {
			return memCache.get(key)
		}
	}

	/** Download the current manifest, keeping the existing one on HTTP 304. */
	fun fetchManifest(cache: WindTileCache, force: Boolean) {
		val now = AppUtils.getUtcNowMillis()
		try {
			if (!foreground) return
			if (!force && now < nextManifestCheck) return
			// At most one attempt per minute while a manifest is loaded.
			if (manifest != null && (now - lastManifestAttempt) < MANIFEST_MIN_FORCE_MS) return
			// The attempt time is recorded before the network check, so an offline attempt also
			// counts toward the one-per-minute limit.
			lastManifestAttempt = now
			if (!isNetworkAvailable()) {
				nextManifestCheck = now + MANIFEST_RETRY_MS
				return
			}

			val url = serverUrl() + "/manifest.json"
			// The response time is taken before the request. A slow response therefore schedules
			// the next check relative to when the request started.
			val responseTime = now
			val reqBuilder = Request.Builder().url(url).method("GET", null)
			val etag = manifestEtag
			// The conditional header is sent only when a manifest is held in memory. Without one,
			// a 304 would leave nothing to use.
			if (etag != null && manifest != null) {
				reqBuilder.addHeader("If-None-Match", etag)
			}
			val req = reqBuilder.build()
			val call = getHttpClient().newCall(req)
			call.execute().use { resp ->
				handleManifestResponse(resp, cache, responseTime)
			}
		} catch (e: IOException) {
			// Keep the current manifest and retry later.
			nextManifestCheck = now + MANIFEST_RETRY_MS
			lastError = "manifest: " + e.message
			Log.w(TAG, "manifest download failed: " + e.javaClass.simpleName + ": " + e.message)
		}
	}

	/** @param responseTime time captured before the request was sent */
	private fun handleManifestResponse(resp: Response, cache: WindTileCache, responseTime: Long) {
		val code = resp.code
		if (code == 304) {
			manifestFetchedAt = responseTime
			scheduleNextManifestCheck(responseTime)
			// The stored update time is the next scheduled check here, whereas the cached-manifest
			// load at startup stores the fetch time.
			AppUtils.setWindUpdateTime(nextManifestCheck)
			return
		}
		if (code != 200) {
			nextManifestCheck = responseTime + MANIFEST_RETRY_MS
			lastError = "manifest HTTP $code"
			return
		}
		val body = resp.body
		val json = body?.string()
		val newManifest = WindManifest.parseManifest(json)
		if (newManifest == null) {
			nextManifestCheck = responseTime + MANIFEST_RETRY_MS
			lastError = "manifest parse error"
			return
		}

		// A changed run in any layer counts as an update.
		val oldManifest = manifest
		// The first manifest always counts as updated. Afterwards only a changed run in layer "E"
		// or "G" clears tile failures and notifies listeners.
		var updated = oldManifest == null
		if (oldManifest != null) {
			for (layer in listOf("E", "G")) {
				val oldLayer = oldManifest.getLayer(layer)
				val newLayer = newManifest.getLayer(layer)
				// A layer appearing or disappearing also counts as a change, since null and a run
				// never compare equal.
				if (oldLayer?.run != newLayer?.run) {
					updated = true
					break
				}
			}
		}

		manifest = newManifest
		progressCount.incrementAndGet()
		manifestEtag = resp.headers["ETag"]
		manifestFetchedAt = responseTime

		// Problem code: 1 manifest version too new, 2 unsupported tile format, 3 app too old, 0 none.
		val appVersion = appVersionCode
		manifestProblem = if (newManifest.manifestVersion > 1) 1
			else if (newManifest.tileFormatVersion != 1) 2
			else if (newManifest.minAppVersionCode > appVersion) 3
			else 0

		lastError = ""

		// Persist for the next startup.
		cache.saveManifest(responseTime, json, manifestEtag)

		scheduleNextManifestCheck(responseTime)
		newManifest.normalize()
		AppUtils.setWindUpdateTime(nextManifestCheck)

		if (updated) {
			// Backoff entries belong to the old run's tiles. Clearing them lets tiles of the new
			// run be requested immediately.
			synchronized(failures) { failures.clear() }  // new run: previous tile failures are void
			notifyManifestChanged()
		}
	}

	/** Current manifest, or null if none is loaded. */
	fun getManifest(): WindManifest? = manifest

	fun hasListeners(): Boolean = listeners.isNotEmpty()

	fun isInBackoff(key: TileKey): Boolean
		= synchronized(failures) {
			val failure = failures[key]
			failure != null && failure.retryAfter > AppUtils.getUtcNowMillis()
		}

	/** True unless the connectivity state shows no usable internet connection.
	 * Unknown defaults to usable: a real failure then still enters the download backoff. */
	private fun serverUrl(): String =
		PreferenceManager.getDefaultSharedPreferences(appContext).getString(SERVER_URL_KEY, "https://services.winddata.example/wind/v1")!!

	fun isNetworkAvailable(): Boolean {
		return try {
			val cm = appContext.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager? ?: return true
			val activeNetwork = cm.activeNetwork
			// With no active network, usability is decided by the network type helper. Only
			// INTERNET_NO_CONNECTION is treated as no connection.
			if (activeNetwork == null) {
				AppUtils.getNetworkType(cm) != AppUtils.INTERNET_NO_CONNECTION
			} else {
				val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)
				// Missing capabilities count as usable, matching the default-to-usable rule above.
				networkCapabilities?.hasCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET) ?: true
			}
		} catch (e: Exception) {
			true
		}
	}

	val isRunning: Boolean
		get() = running

	private fun notifyManifestChanged() {
		for (listener in listeners) {
			listener.onLoaded()
		}
	}

	/**
	 * Notifies listeners that a tile is available in memory.
	 */
	fun notifyTileLoaded(key: TileKey) {
		for (listener in listeners) {
			listener.onLoaded()
		}
	}

	fun putInCache(key: TileKey, grid: WindGrid) {
		// Caller holds the memCache lock. Evicts least recently used entries until the
		// cache is under its byte limit, never the entry just added.
		val old = memCache.put(key, grid)
		// Replacing an existing key subtracts its old size first, so the running byte total
		// matches the map contents.
		if (old != null) memCacheBytes -= old.totalDataBytes().toLong()
		memCacheBytes += grid.totalDataBytes().toLong()
		val it = memCache.entries.iterator()
		// Eviction walks from the least recently used end. The just-inserted key is skipped, so a
		// single tile larger than the limit stays cached and the byte total can exceed the limit.
		while (memCacheBytes > MEM_CACHE_BYTES && it.hasNext()) {
			val e = it.next()
			if (e.key != key) {
				memCacheBytes -= e.value.totalDataBytes().toLong()
				it.remove()
			}
		}
	}

	/**
	 * Download one tile and install it in the tile cache and memCache.
	 */
	fun downloadTile(cache: WindTileCache, key: TileKey) {
		// Resolve the path from the manifest's template; fall back to the key's own path
		// when no manifest is available yet.
		val m = manifest
		val rel: String
		if (m != null) {
			val lay = key.layer
			val run = key.run
			val tl = key.tileId
			val t = key.time
			val tpl = m.pathTemplate
			rel = tpl?.replace("{layer}", lay)?.replace("{run}", run)?.replace("{tile}", tl)?.replace("{time}", t)
				?: (lay + "/" + run + "/" + tl + "/" + t + ".bin.gz")
		} else {
			rel = key.path()
		}
		val url = serverUrl() + "/" + rel
		System.currentTimeMillis()
		try {
			val reqBuilder = Request.Builder().url(url).method("GET", null)
			val req = reqBuilder.build()
			getHttpClient().newCall(req).execute().use { resp ->
				val code = resp.code
				if (code == 200) {
					val data: ByteArray? = resp.body?.bytes()
					val grid = decodeTile(key, data)
					if (grid == null) {
						recordFailure(key, "bad tile content")
					} else {
						cache.insertTile(key, data, AppUtils.getUtcNowMillis())
						synchronized(memCache) { putInCache(key, grid) }
						synchronized(failures) { failures.remove(key) }
						progressCount.incrementAndGet()
						lastError = ""
						if (WIND_LOG) Log.i(TAG, "tile cached: $url (${data!!.size} bytes)")
						System.currentTimeMillis()
						notifyTileLoaded(key)
					}
				} else if (code == 404) {
					// Tile not published: refresh the manifest; if the run is still the current
					// one, retry the tile only after a longer delay.
					fetchManifest(cache, true)
					// Reads the manifest after the forced refresh above. If the run is still
					// current, or the layer is unknown, the tile waits 30 min with count 1 rather
					// than entering the exponential backoff.
					val layer = manifest?.getLayer(key.layer)
					// A 404 for a run that is no longer current records no failure, so the tile
					// can be requested again under the new run.
					if (layer == null || key.run == layer.run)
						synchronized(failures) {
							val f = RetryState(0)
							f.count = 1
							f.retryAfter = AppUtils.getUtcNowMillis() + NOT_FOUND_RETRY_MS
							failures.put(key, f)
						}
				} else {
					recordFailure(key, "HTTP $code")
				}
			}
		} catch (e: IOException) {
			Log.w(TAG, "tile download failed $rel: " + e.javaClass.simpleName + ": " + e.message)
			recordFailure(key, e.javaClass.simpleName + ": " + e.message)
		}
	}

	/**
	 * Drops every queued request and forgets it as pending, so it can be requested again.
	 */
	fun drainQueue() {
		val batch = ArrayList<TileKey>()
		queue.drainTo(batch)
		if (batch.isEmpty()) return
		// Drained keys are removed from pending. Otherwise requestTile would refuse them forever,
		// since processTile never sees them.
		synchronized(pending) { pending.removeAll(batch) }
		if (WIND_LOG) Log.d(TAG, "drained ${batch.size} queued tiles")
	}

	fun recordFailure(key: TileKey, error: String) {
		lastError = error
		synchronized(failures) {
			var f = failures[key]
			if (f == null) {
				f = RetryState(0)
				failures.put(key, f)
			}
			// Exponential backoff: 60 s shifted left by the prior failure count, capped at 15 min.
			// Counts 0,1,2,3,4 give 60, 120, 240, 480, then 900 s. The shift is limited to 10 so
			// the Long never overflows before the cap applies.
			val backoff = min(FAIL_BACKOFF_BASE_MS shl min(f.count++, 10), FAIL_BACKOFF_MAX_MS)
			f.retryAfter = AppUtils.getUtcNowMillis() + backoff
			if (WIND_LOG) Log.w(TAG, "tile download failed (retry in ${backoff / 1000}s): $key: $error")
		}
	}

	/**
	 * Handles one queued tile: memory cache, then tile cache, then download.
	 */
	fun processTile(cache: WindTileCache, key: TileKey) {
		try {
			// Already in memory cache?
			synchronized(memCache) {
				if (memCache.containsKey(key)) return
			}

			// Try the tile cache
			val now = AppUtils.getUtcNowMillis()
			val cached = cache.readTile(key, now)
			if (cached != null) {
				// A cached tile that fails decoding is deleted, so the next request downloads it.
				if (storeTile(key, cached)) {
					if (WIND_LOG) Log.i(TAG, "tile cache hit: $key")
					notifyTileLoaded(key)
					return
				} else {
					if (WIND_LOG) Log.w(TAG, "dropping invalid cached $key")
					cache.deleteTile(key)
				}
			}

			// Load cached tiles of other runs for the same layer, tile and time into memory.
			for (run in cache.findCachedRuns(key.layer, key.tileId, key.time)) {
				if (run == key.run) continue
				val fk = TileKey(key.layer, run, key.tileId, key.time)
				val fb = synchronized(memCache) { memCache.containsKey(fk) }
				if (!fb) {
					val fbCached = cache.readTile(fk, now)
					if (fbCached != null && storeTile(fk, fbCached)) {
						if (WIND_LOG) Log.d(TAG, "using cached run ${fk.path()} for $key")
						notifyTileLoaded(fk)
					}
				}
			}

			// Download only in the foreground and with a usable network.
			if (!foreground) return
			// After one failed network check, downloads pause for 30 s without querying
			// connectivity again.
			if (now < noNetworkUntil) return
			if (!isNetworkAvailable()) {
				noNetworkUntil = now + NO_NETWORK_RETRY_MS
				return
			}
			downloadTile(cache, key)
		} finally {
			// The finally block runs on every return above, including memory or cache hits and
			// skipped downloads, so the key can be queued again.
			synchronized(pending) { pending.remove(key) }
		}
	}

	fun storeTile(key: TileKey, bytes: ByteArray): Boolean {
		val grid = decodeTile(key, bytes) ?: return false
		synchronized(memCache) { putInCache(key, grid) }
		synchronized(failures) { failures.remove(key) }
		// Every successful decode, from the cache or a download, bumps the shared counter so
		// renderers see new data.
		progressCount.incrementAndGet()
		return true
	}

	fun scheduleNextManifestCheck(nowMs: Long) {
		// Next check at the manifest's expected next update, but no sooner than
		// MANIFEST_MIN_PERIOD_MS after nowMs.
		var next = nowMs + MANIFEST_MIN_PERIOD_MS
		val m = manifest
		if (m != null) {
			val expected = m.nextUpdateExpected

			// Fields are read by position from the "yyyy-MM-ddTHH:mm:ss" prefix.
			var exp = -1L
			// Shorter or malformed strings leave exp at -1, which falls back to the minimum
			// period.
			if (expected != null && expected.length >= 19) {
				try {
					exp = UtcTime.toMillis(expected.substring(0, 4).toInt(), expected.substring(5, 7).toInt(), expected.substring(8, 10).toInt(), expected.substring(11, 13).toInt(), expected.substring(14, 16).toInt(), expected.substring(17, 19).toInt())
				} catch (ignored: NumberFormatException) {
					exp = -1L
				}
			}
			// The expected update only pushes the check later. For example, with nowMs at 12:00
			// the check is 12:15 unless the manifest expects its next update after that.
			if (exp > next) next = exp
		}
		nextManifestCheck = next
	}


	/** Problem code of the current manifest, 0 when it is usable. */
	fun getManifestProblem(): Int
		= manifestProblem
}
