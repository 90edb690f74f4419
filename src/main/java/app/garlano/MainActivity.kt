/*
 * Bridges a Flutter UI to native drive-by services: one MethodChannel takes commands and data from
 * Dart, and eight EventChannels push values back. Commands start, stop or restart LLRPService and
 * TCPConnectorService through intents. Data loads are passed into singletons such as
 * DriveByFlutterDataHandler and NearestLocationUtil, which the polling streams read again on each
 * tick. Two upload paths drain DYRepository: a Timer that uploads drive-by messages every minute,
 * and a connectivity receiver that sends all stored messages when the network is up. Receivers,
 * subscriptions, the timer and the executor are held in fields so that stream cancellation and
 * onDestroy can release them.
 */
package app.garlano

import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import app.renrelin.drivebyinventory.database.DYRepository
import app.renrelin.drivebyinventory.services.DriveByProcessorService
import app.renrelin.drivebyinventory.utils.DriveByFlutterDataHandler
import app.renrelin.drivebyinventory.utils.NativeToFlutterLogUtils
import app.renrelin.drivebyinventory.utils.NetworkUtils
import app.renrelin.llrp.DeviceSpeedTracker
import app.renrelin.llrp.RearTagTracker
import app.renrelin.nearestlocation.NearestLocationUtil
import app.renrelin.nearestlocation.models.LatLng

import com.google.gson.Gson

import io.flutter.embedding.android.FlutterActivity
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.plugin.common.EventChannel
import io.flutter.plugin.common.MethodChannel
import io.flutter.plugins.GeneratedPluginRegistrant
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable

import java.util.Timer
import java.util.TimerTask
import java.util.concurrent.Executors
import java.util.concurrent.TimeUnit

/**
 * Hosts the Flutter engine; most shared state is touched on the main thread, but
 * lastDrivebyMessagesSyncTme is read and written only by the timer task on the Timer's own thread.
 */
class MainActivity : FlutterActivity(){
    /**
     * Created by startDriveByMessageSyncTimer; being lateinit, both start and stop check
     * isInitialized before cancelling, and a cancelled java.util.Timer cannot be scheduled again,
     * so each start builds a new Timer.
     */
    private lateinit var driveByMessageSyncTimer: Timer
    /**
     * Receivers for the five log streams; each is created in its stream's onListen and registered
     * with LocalBroadcastManager, then unregistered through unsubBroadcast on cancel and again in
     * onDestroy, which skips nulls.
     */
    private var rfidLogReceiver: BroadcastReceiver?=null
    private var tcpLogReceiver: BroadcastReceiver?=null
    private var tagsLogReceiver: BroadcastReceiver?=null
    private var drivebyLogReceiver: BroadcastReceiver?=null
    private var s3LogReceiver: BroadcastReceiver?=null

    /**
     * True while networkStateReceiver is registered on the activity; it keeps enableMessageSync
     * from registering twice and tells onDestroy whether to unregister.
     */
    private var networkCheckRegistered = false
    /**
     * Set by enableDriveByMessageSync even when the timer was not started because an argument was
     * missing; while it is true, further enable calls change nothing until
     * disableDriveByMessageSync clears it.
     */
    private var enabledDriveByMessageSync =false
    /**
     * Wall-clock millis of the last drive-by upload; starting at 0 makes the elapsed time huge, so
     * the first tick that finds any message uploads it at once.
     */
    private var  lastDrivebyMessagesSyncTme:Long =0
    /**
     * Single background thread for the repository read in networkStateReceiver, so that read stays
     * off the main thread; shut down in onDestroy.
     */
    private val executor = Executors.newSingleThreadExecutor()

    /**
     * Method names Dart must send on this channel; each is compared with call.method in the
     * handler in configureFlutterEngine, so a name that differs on the Dart side falls through to
     * notImplemented.
     */
    private val androidChannel = "flutter/AndroidChannel";
    private val showNotificationMethod = "showNotification"
    private val removeNotificationMethod = "removeNotification"
    private val startDriveByProcess = "startDriveByProcess"
    private val stopDriveByProcess = "stopDriveByProcess"
    private val stopEquipmentsRefreshing = "stopEquipmentsRefreshing"
    /**
     * Name, description and id text are used by createNotificationChannel; the id text is also
     * passed to NotificationCompat.Builder, and tasksSyncChannelId is the notification id shared
     * by showNotification and removeNotification.
     */
    private val tasksSynChannelName="tasks sync"
    private val tasksSynChannelDescription = "Channel for Syncing of Tasks"
    private val tasksSynChannelIdText = "task_sync_channel"
    private val startGarbageCollection = "startGarbageCollection"
    private val tasksSyncChannelId=1001
    private val tasksSyncNotificationTitle = "Syncing Tasks. Please wait..."
    /**
     * EventChannel names for the three polling streams; the two tag strings are used only as log
     * tags.
     */
    private val rfidListenerStream = "rfidListenerStream"
    private val nearestLocationStream = "nearestLocationStream"
    private val nearestLocationStreamUsingRFID = "nearestLocationStreamUsingRFID"
    private val rfidListenerTag ="RFIDListenerTag"
    private val locationListenerTag = "locationListenerTag"

    private val nativeGetCurrentLocationFromTcp = "nativeGetCurrentLocationFromTcp"
    private val fetchNearestLocationtoSpot ="fetchNearestLocationtoSpot"
    private val fetchLatestEquipmentsResponse="fetchLatestEquipmentsResponse"

    //FlutterEvents
    private val nativeLoadSpots = "nativeLoadSpots"
    /**
     * Names of the data-loading and status methods: the load methods store Dart values in native
     * singletons, and the get methods reply with current native state.
     */
    private val nativeLoadPosition = "nativeLoadPosition"
    private val nativeLoadMapDetailsResponse = "nativeLoadMapDetailsResponse"
    private val nativeLoadPostApiDetails = "nativeLoadPostApiDetails"
    private val nativeLoadDriveByConfig = "nativeLoadDriveByConfig"
    private val nativeLoadDriveByParkingSpots = "nativeLoadDriveByParkingSpots"
    private val nativeLoadDriveByDockDoors = "nativeLoadDriveByDockDoors"
    private val nativeLoadRfidReaderConfig = "nativeLoadRfidReaderConfig"
    private val nativeGetTcpStatus = "nativeGetTcpStatus"
    private val nativeGetRFIDStatus = "nativeGetRFIDStatus"
    private val nativeGetDriveByConfig = "nativeGetDriveByConfig"
    private val nativeGetRfidReaderConfig = "nativeGetRfidReaderConfig"
    private val nativeGetRearTag = "nativeGetRearTag"
    private val nativeLoadDriveByFacilityInfo = "nativeLoadDriveByFacilityInfo"

    /**
     * The two sync pairs are separate: enableMessageSync/disableMessageSync toggle the
     * connectivity receiver, while the DriveBy variants toggle the one-minute upload Timer.
     */
    private val processTestDriveBy = "processTestDriveBy"
    private val enableMessageSync = "enableMessageSync"
    private val disableMessageSync = "disableMessageSync"

    private val enableDriveByMessageSync = "enableDriveByMessageSync"
    private val disableDriveByMessageSync = "disableDriveByMessageSync"

    /**
     * Rx subscriptions of the three polling streams; each onCancel disposes only its own
     * subscription and sets it to null, which stops that stream's interval.
     */
    private var timerSubscription: Disposable? =null
    private var timerNearestLocationSubscription: Disposable? = null
    private var timerNearestLocationUsingRFIDSubscription: Disposable? = null

    /**
     * Created during construction on the main thread, so it posts onto the main looper; the method
     * handler uses it to defer each reply.
     */
    private val handler = Handler()

    private val TAG: String = "DYP-MainActivity"

    /**
     * Releases what configureFlutterEngine and the sync methods set up, in order: connectivity
     * receiver, the five log receivers, the sync timer when enabled, then the executor, calling
     * the superclass last.
     */
    override fun onDestroy() {
        // The network receiver is registered on the activity, not on LocalBroadcastManager
        if (networkCheckRegistered) {
            unregisterReceiver(networkStateReceiver)
            networkCheckRegistered = false
        }
        // Each receiver is unregistered here even if its stream was already cancelled; receivers
        // that were never created are null and skipped.
        unsubBroadcast(rfidLogReceiver)
        unsubBroadcast(tcpLogReceiver)
        unsubBroadcast(tagsLogReceiver)
        unsubBroadcast(drivebyLogReceiver)
        unsubBroadcast(s3LogReceiver)
        if (enabledDriveByMessageSync) {
            stopDriveByMessageSyncTimer()
        }
        // Tasks already submitted still run after shutdown, but no new work is accepted.
        executor.shutdown()
        super.onDestroy()
    }
    fun getTAG(): String {
        return TAG
    }

    /**
     * Runs once the engine is attached: plugins are registered, the notification channel is
     * created, log broadcasting is initialised, then one MethodChannel and eight EventChannels are
     * bound to the engine's messenger.
     */
    override fun configureFlutterEngine(flutterEngine: FlutterEngine) {
        GeneratedPluginRegistrant.registerWith(flutterEngine)

        // Must exist before showNotification posts to tasksSynChannelIdText, because on API 26+ a
        // notification for an unknown channel is not shown.
        createNotificationChannel()

        //initialize logutils
        NativeToFlutterLogUtils.getInstance().initBroadcasts(this)

        // Dispatches by comparing call.method with the name fields in an if/else chain; every
        // known branch replies exactly once from its posted block, and an unknown name gets
        // notImplemented at once without posting.
        MethodChannel(flutterEngine.dartExecutor, androidChannel)
            .setMethodCallHandler { call, result ->
                // This method is invoked on the main thread.

                if (call.method == showNotificationMethod) {
                    // The handler is already on the main thread, so post only defers the work
                    // until after this callback returns. Each branch answers Dart from inside
                    // its posted block.
                    handler.post {
                        // Indeterminate progress bar (max 0, progress 0, indeterminate true) at
                        // high priority; notify with the fixed id 1001 replaces an earlier sync
                        // notification instead of adding a second.
                        val builder = NotificationCompat.Builder(this, tasksSynChannelIdText)
                            .setSmallIcon(R.mipmap.ic_launcher)
                            .setContentTitle(tasksSyncNotificationTitle)
                            .setProgress(0, 0, true)
                            .setPriority(NotificationCompat.PRIORITY_HIGH)
                        NotificationManagerCompat.from(this).notify(tasksSyncChannelId, builder.build())
                        result.success(null)
                    }

                }else if (call.method == removeNotificationMethod) {
                    handler.post {
                        // Cancels by the same fixed id as showNotification, so only that
                        // notification is removed; cancelling when none is shown does nothing.
                        val notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager
                        notificationManager.cancel(tasksSyncChannelId)
                        result.success(null)
                    }
                }else if (call.method == startGarbageCollection) {
                    handler.post {
                        // System.gc only requests a collection; the reply is sent right after the
                        // request, not after any collection finishes.
                        System.gc()
                        result.success(null)
                    }
                }

                else if (call.method == startDriveByProcess) {
                    handler.post {
                        // simulate and simFile are read as strings and passed on unchanged; a
                        // missing argument becomes a null extra.
                        val intent = Intent(this, TCPConnectorService::class.java)
                        intent.putExtra("simulate", call.argument<String>("simulate"))
                        intent.putExtra("simFile", call.argument<String>("simFile"))
                        // On API 26+ the services are started as foreground services, and the
                        // platform then expects each to call startForeground shortly after;
                        // LLRPService is always started before TCPConnectorService.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(this, Intent(this, LLRPService::class.java))
                            ContextCompat.startForegroundService(this, intent)
                        } else {
                            startService(Intent(this, LLRPService::class.java))
                            startService(intent)
                        }
                        result.success(null)
                    }
                }
                else if (call.method == stopDriveByProcess) {
                   handler.post {
                       // Stopping is sent as a start intent with action STOP rather than
                       // stopService, so each service receives it as a start command; the
                       // foreground variant is used on API 26+ just as when starting.
                       val llrpIntent = Intent(this, LLRPService::class.java)
                       llrpIntent.action = "STOP"
                       val tcpIntent = Intent(this, TCPConnectorService::class.java)
                       tcpIntent.action = "STOP"
                       if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                           ContextCompat.startForegroundService(this, llrpIntent)
                           ContextCompat.startForegroundService(this, tcpIntent)
                       } else {
                           startService(llrpIntent)
                           startService(tcpIntent)
                       }
                       result.success(null)
                   }
                }
                else if (call.method == startTCPConnector) {
                    handler.post {
                        // Starts only the TCP connector, with the same extras as
                        // startDriveByProcess, using startService on every API level.
                        val intent = Intent(this, TCPConnectorService::class.java)
                        intent.putExtra("simulate", call.argument<String>("simulate"))
                        intent.putExtra("simFile", call.argument<String>("simFile"))
                        startService(intent)
                        result.success(null)
                    }
                }
                else if (call.method == stopTCPConnector) {
                    handler.post {
                        val intent = Intent(this, TCPConnectorService::class.java)
                        intent.action = "STOP"
                        startService(intent)
                        result.success(null)
                    }
                }
                else if (call.method == stopEquipmentsRefreshing) {
                  handler.post {
                      // Only cancels the equipments timer inside DriveByFlutterDataHandler;
                      // nothing in this class restarts it.
                      DriveByFlutterDataHandler.getInstance().cancelEquipmentsTimer()
                      result.success(null)
                  }
                }
               else if (call.method == enableMessageSync) {
                  handler.post {
                      // Listens for CONNECTIVITY_ACTION on the activity itself, not through
                      // LocalBroadcastManager; the flag keeps repeated enables from registering
                      // the same receiver twice.
                      val intentFilterDefault = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
                      if (!networkCheckRegistered) {
                          registerReceiver(networkStateReceiver, intentFilterDefault)
                          networkCheckRegistered = true
                      }
                      result.success(null)
                  }
                }
               else if (call.method == disableMessageSync) {
                    handler.post {
                        try{
                            // Unregistering a receiver that is not registered throws
                            // IllegalArgumentException; it is caught so Dart still receives
                            // success, and the flag then keeps its value.
                            unregisterReceiver(networkStateReceiver)
                            networkCheckRegistered = false
                        }catch (e:IllegalArgumentException){
                            e.printStackTrace()
                        }
                        result.success(null)

                    }
                }
                else if (call.method == enableDriveByMessageSync) {
                    handler.post {
                        // Arguments arrive as seconds and a record limit: timeInterval 300 with
                        // maxRecords 50 gives the timer 300000 ms and 50.
                        val timeIntervalInSec = call.argument<Int>("timeInterval")
                        val maxRecordsInSingleTime = call.argument<Int>("maxRecords")
                        if (!enabledDriveByMessageSync){
                            if(timeIntervalInSec != null && maxRecordsInSingleTime!=null){
                                DriveByProcessorService.getInstance().enableDriveByMessageSync()
                                startDriveByMessageSyncTimer(timeIntervalInSec*1000,maxRecordsInSingleTime)
                            }
                            enabledDriveByMessageSync = true
                        }
                        result.success(null)
                    }
                }

                else if (call.method == disableDriveByMessageSync) {
                    handler.post {
                        try {
                            // stopDriveByMessageSyncTimer checks isInitialized itself, so
                            // disabling before any enable only logs the cancellation; clearing the
                            // flag lets a later enable start a fresh timer.
                            stopDriveByMessageSyncTimer()
                            enabledDriveByMessageSync = false
                        }catch (e:IllegalArgumentException){
                            e.printStackTrace()
                        }
                        result.success(null)

                    }
                }
               else if (call.method == nativeLoadDriveByParkingSpots) {
                  handler.post {
                      // The JSON string goes to the data handler as is; a missing argument passes
                      // null.
                      var loadParkingSpotsJson = call.argument<String>("parkingSpotsList")
                      DriveByFlutterDataHandler.getInstance().loadParkingSpotsJson(loadParkingSpotsJson)
                      result.success(null)
                  }
                }
               else if (call.method == nativeLoadDriveByDockDoors) {
                  handler.post {
                      var loadDockDoorsJson = call.argument<String>("dockDoorsList")
                      DriveByFlutterDataHandler.getInstance().loadDockDoorsJson(loadDockDoorsJson)
                      result.success(null)
                  }
                }
                else if (call.method == nativeLoadSpots) {
                    /*Load spot data in Android*/
                    handler.post {
                        var spots = call.argument<String>("allSpotsList")
                        DriveByFlutterDataHandler.getInstance().loadSpotsJson(spots)
                        // NearestLocationUtil is updated only when spots and equipments are both
                        // present; if equipments has not been loaded yet, nearest-spot lookups
                        // keep the spots they had before.
                        if (DriveByFlutterDataHandler.getInstance().spotsJson != null && DriveByFlutterDataHandler.getInstance().equipments != null) {
                            NearestLocationUtil.getInstance().updateSpots(
                                DriveByFlutterDataHandler.getInstance().spotsJson,
                                DriveByFlutterDataHandler.getInstance().equipments
                            )
                        }
                        result.success(null)
                    }
                }
                else if (call.method == nativeLoadPosition) {
                    /*Load current position in Android*/
                    handler.post {
                        // Both coordinates are passed as strings; the nearestLocationStream timer
                        // reads them back as currentLatitude and currentLongitude on each tick.
                        var latitude = call.argument<String>("latitude")
                        DriveByFlutterDataHandler.getInstance().loadCurrentLatitude(latitude)
                        var longitude = call.argument<String>("longitude")
                        DriveByFlutterDataHandler.getInstance().loadCurrentLongitude(longitude)
                        result.success(null)
                    }
                }
                else if (call.method == nativeLoadDriveByConfig) {
                    /* Load driveby config */
                    handler.post {
                        var driveByConfigJson = call.argument<String>("driveByConfig")
                        DriveByFlutterDataHandler.getInstance().loadDriveByConfig(driveByConfigJson)
                        result.success(null)
                    }
                }
                else if (call.method == nativeLoadRfidReaderConfig){
                    handler.post {
                        var rfidReaderConfigJson = call.argument<String>("rfidReaderConfig")
                        // The config is handed to the LLRPService instance before the RESTART
                        // intent is sent, using the foreground start on API 26+.
                        LLRPService.getInstance().loadRfidReaderConfig(rfidReaderConfigJson)
                        val intent = Intent(this, LLRPService::class.java)
                        intent.action = "RESTART"
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            ContextCompat.startForegroundService(this, intent)
                        } else {
                            startService(intent)
                        }
                        result.success(null)
                    }
                }

                else if(call.method == nativeLoadDriveByFacilityInfo) {
                   handler.post {
                       // Facility id and code are stored by separate calls; either may be null
                       // when Dart omits it.
                       var facilityId = call.argument<String>("facilityId")
                       DriveByFlutterDataHandler.getInstance().loadFacilityId(facilityId)

                       var facilityCode = call.argument<String>("facilityCode")
                       DriveByFlutterDataHandler.getInstance().loadFacilityCode(facilityCode)
                       result.success(null)
                   }
                }
                else if (call.method == nativeLoadPostApiDetails) {
                   handler.post {
                       // Headers, API prefix and user id are each passed as strings to the data
                       // handler, in that order, before the reply.
                       var postApiHeaders = call.argument<String>("postApiHeaders")
                       DriveByFlutterDataHandler.getInstance().loadPostApiHeaders(postApiHeaders)

                       var selectedApiPrefix = call.argument<String>("selectedApiPrefix")
                       DriveByFlutterDataHandler.getInstance().loadSelectedApiPrefix(selectedApiPrefix)

                       var userId = call.argument<String>("userId")
                       DriveByFlutterDataHandler.getInstance().loadUserId(userId)
                       result.success(null)
                   }
                }
                else if (call.method == processTestDriveBy) {
                    handler.post {
                        // The list argument is a JSON string handed unchanged to
                        // DriveByProcessorService.
                        var driveByJsonList = call.argument<String>("list")
                       DriveByProcessorService.getInstance().processTestDriveBy(driveByJsonList)
                        result.success(null)
                    }
                }
                else if (call.method == nativeGetCurrentLocationFromTcp) {
                   handler.post {
                       // Serialises the last GPS info from DeviceSpeedTracker; Gson turns a null
                       // value into the text "null", so Dart always receives a string.
                       var location = Gson().toJson(DeviceSpeedTracker.getInstance().lastGPSInfo())
                       result.success(location)
                   }
                }
                else if (call.method == fetchNearestLocationtoSpot) {
                   handler.post {
                       // A missing name replies null; otherwise the nearest spot is returned as
                       // JSON, which is the text "null" when no spot is found or no
                       // NearestLocationUtil instance exists.
                       call.argument<String?>("name")?.let { locationName ->
                           var nearestSpot = NearestLocationUtil.getInstance()?.getNearestSpotFromName(locationName)
                           var nearestSpotResponse = Gson().toJson(nearestSpot)
                           result.success(nearestSpotResponse)
                       } ?: result.success(null)
                   }
                }
                else if (call.method == nativeLoadMapDetailsResponse) {
                    handler.post {
                        var mapDetailsResponse = call.argument<String>("mapDetailsResponse")
                        DriveByFlutterDataHandler.getInstance().loadMapDetailsResponse(mapDetailsResponse)
                        result.success(null)

                    }
                }
               else if (call.method == fetchLatestEquipmentsResponse) {
                   handler.post {
                       // Returns the last stored equipments JSON string; nothing is fetched here.
                       var equipmentsResponse = DriveByFlutterDataHandler.getInstance().allEquipmentsResponseJsonString
                       result.success(equipmentsResponse)
                   }

                }
                else if (call.method == nativeGetTcpStatus){
                    handler.post {
                        // Status getters read the service singletons directly and reply with
                        // whatever value they return.
                        result.success(TCPConnectorService.getInstance().getTcpStatus())
                    }
                }
                else if (call.method == nativeGetRFIDStatus){
                    handler.post {
                        result.success(LLRPService.getInstance().getRFIDStatus())
                    }
                }
                else if (call.method == nativeGetDriveByConfig) {
                    handler.post {
                        result.success(DriveByFlutterDataHandler.getInstance().getDriveByConfig())
                    }
                }
                else if (call.method == nativeGetRfidReaderConfig) {
                    handler.post {
                        result.success(LLRPService.getInstance().getRfidReaderConfig())
                    }
                }
                else if (call.method == nativeGetRearTag) {
                    handler.post {
                        // Replies with the tracker's current tagReadStatus as it is at the moment
                        // the posted block runs.
                        result.success(RearTagTracker.getInstance().tagReadStatus)
                    }
                }
                else {
                    result.notImplemented()
                }
            }

        // Polls the best rear tag: interval(0, 1, SECONDS) fires at once and then every second,
        // and observeOn moves each tick to the main thread before the tracker is read and the sink
        // is used.
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, rfidListenerStream).setStreamHandler(
            object : EventChannel.StreamHandler {
                override fun onListen(args: Any?, events: EventChannel.EventSink?) {
                    Log.w(rfidListenerTag, "adding best tag listener")
                    timerSubscription = Observable.interval(0, 1, TimeUnit.SECONDS).observeOn(
                        AndroidSchedulers.mainThread()).subscribe(
                        {
                            if(events != null){
                                val bestTag = RearTagTracker.getInstance()?.bestTagByRSSIAndCount
                                // Sends the best tag's name, or a null event when there is no best
                                // tag or no tracker instance.
                                events.success(bestTag?.name)
                            }
                        },
                        { error ->
                            Log.e(rfidListenerTag, "error in emitting rssi", error)
                            if(events != null){
                                // In Rx an error ends the interval, so no further tags are sent
                                // until Dart listens again.
                                events.error(rfidListenerTag,"Error in processing tag",error.message)
                            }

                        },
                        {
                            Log.w(rfidListenerTag,"closing the timer observable")
                        }
                    )
                }

                // Disposing stops the interval; clearing the field means the next onListen keeps
                // only the new subscription.
                override fun onCancel(args: Any?) {
                    Log.w(rfidListenerTag,"cancelling rfid listener")
                    if (timerSubscription != null){
                        timerSubscription!!.dispose()
                        timerSubscription=null
                    }
                }
            })
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, nearestLocationStream).setStreamHandler(
            object : EventChannel.StreamHandler {
                override fun onListen(args: Any?, events: EventChannel.EventSink?) {
                    Log.w(locationListenerTag, "finding nearest location")
                    // Every 3 seconds, starting at once, the spot nearest the last coordinates
                    // loaded by nativeLoadPosition is looked up and sent as JSON, so position
                    // updates show up within one tick.
                    timerNearestLocationSubscription = Observable.interval(0, 3, TimeUnit.SECONDS).observeOn(
                        AndroidSchedulers.mainThread()).subscribe(
                        {
                            var nearestSpot = NearestLocationUtil.getInstance()?.getNearestSpot(LatLng(
                                DriveByFlutterDataHandler.getInstance().currentLatitude,
                                DriveByFlutterDataHandler.getInstance().currentLongitude
                            ))
                            if(events != null){
                                // Gson serialises a null result to "null", so Dart receives a
                                // string event on every tick.
                                events.success(Gson().toJson(nearestSpot))
                            }
                        },
                        { error ->
                            Log.e(locationListenerTag, "error in fetching location", error)
                            if(events != null){
                                events.error(locationListenerTag,"Error in fetching location", error.message)
                            }
                        },
                        {
                            Log.w(locationListenerTag,"closing the timer observable")
                        }
                    )
                }

                override fun onCancel(args: Any?) {
                    Log.w(locationListenerTag,"cancelling nearest location listener")
                    if (timerNearestLocationSubscription != null){
                        timerNearestLocationSubscription!!.dispose()
                        timerNearestLocationSubscription=null
                    }
                }
            })
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, nearestLocationStreamUsingRFID).setStreamHandler(
            object : EventChannel.StreamHandler {
                override fun onListen(args: Any?, events: EventChannel.EventSink?) {
                    Log.w(locationListenerTag, "finding nearest location using RFID")
                    // Same 3-second cadence, but the lookup key is the best rear tag name instead
                    // of coordinates; with no best tag the JSON "null" is sent so Dart still gets
                    // a tick.
                    timerNearestLocationUsingRFIDSubscription = Observable.interval(0, 3, TimeUnit.SECONDS).observeOn(
                        AndroidSchedulers.mainThread()).subscribe(
                        {
                            var bestTag = RearTagTracker.getInstance()?.bestTagByRSSIAndCount?.name
                            if (bestTag != null){
                                Log.i(locationListenerTag, "Best Tag RFID: ${RearTagTracker.getInstance()?.bestTagByRSSIAndCount?.name}")
                                var nearestSpotUsingRFID = NearestLocationUtil.getInstance()?.getNearestSpotUsingRFID(RearTagTracker.getInstance()?.bestTagByRSSIAndCount?.name)
                                if(events != null){
                                    events.success(Gson().toJson(nearestSpotUsingRFID))
                                }

                            }else{
                                if (events != null){
                                    events.success(Gson().toJson(null))
                                }
                            }
                        },
                        { error ->
                            Log.e(locationListenerTag, "error in fetching location from RFID", error)
                            if(events != null){
                                events.error(locationListenerTag,"Error in fetching location", error.message)
                            }
                        },
                        {
                            Log.w(locationListenerTag,"closing the timer observable")
                        }
                    )
                }

                override fun onCancel(args: Any?) {
                    Log.w(locationListenerTag,"cancelling nearest location listener")
                    if (timerNearestLocationUsingRFIDSubscription != null){
                        timerNearestLocationUsingRFIDSubscription!!.dispose()
                        timerNearestLocationUsingRFIDSubscription=null
                    }
                }
            })
        // Log streams share one pattern: onListen sends a start message, then forwards the "data"
        // extra of every local broadcast with the given action to the sink; broadcasts without
        // that extra are dropped.
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, RFIDSTREAM).setStreamHandler(
            object : EventChannel.StreamHandler {
                override fun onListen(args: Any?, events: EventChannel.EventSink?) {
                    Log.w(TAG,"Starting RFID listener")
                    if(events != null){
                        events.success("Starting RFID listener")
                    }
                    // Kept in a field so onCancel and onDestroy unregister the same object that
                    // was registered.
                    rfidLogReceiver  = object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {
                            var eventData = intent.getStringExtra("data")
                            if (eventData != null) {
                                Log.w("RFID Stream Called", eventData)
                                if(events != null){
                                    events.success(eventData)
                                }
                            }
                        }
                    }
                    // context is the activity; LocalBroadcastManager delivers only broadcasts sent
                    // through the same manager inside this app's process.
                    LocalBroadcastManager.getInstance(context).registerReceiver(
                        rfidLogReceiver!!, IntentFilter(
                            "llrp_intent_result"
                        )
                    )
                }

                override fun onCancel(args: Any?) {
                    Log.w(this@MainActivity.TAG,"Cancelling RFID listener")
                    unsubBroadcast(rfidLogReceiver)
                }
            })
        // Tag data stream, same pattern, keyed on the action tags_intent_result.
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, TAGSTREAM).setStreamHandler(
            object : EventChannel.StreamHandler {
                override fun onListen(args: Any?, events: EventChannel.EventSink?) {
                    Log.w(this@MainActivity.TAG,"Starting Tags listener")
                    if(events != null){
                        events.success("Starting Tags listener")
                    }
                    tagsLogReceiver = object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {
                            var eventData = intent.getStringExtra("data")
                            if (eventData != null) {
                                Log.w("Tags Stream Called", eventData)
                                if(events != null){
                                    events.success(eventData)
                                }
                            }
                        }
                    }
                    LocalBroadcastManager.getInstance(context).registerReceiver(
                        tagsLogReceiver!!, IntentFilter(
                            "tags_intent_result"
                        )
                    )
                }

                override fun onCancel(args: Any?) {
                    Log.w(TAG,"Cancelling Tags listener")
                    unsubBroadcast(tagsLogReceiver)
                }
            })

        // Drive-by stream, same pattern, keyed on driveby_intent_result.
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, DRIVESTREAM).setStreamHandler(
            object : EventChannel.StreamHandler {
                override fun onListen(args: Any?, events: EventChannel.EventSink?) {
                    Log.w(TAG,"Starting DriveBy listener")
                    if(events != null){
                        events.success("Starting DriveBy listener")
                    }
                    drivebyLogReceiver = object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {
                            var eventData = intent.getStringExtra("data")
                            if (eventData != null) {
                                Log.w("DriveBy Stream Called", eventData)
                                if(events != null){
                                    events.success(eventData)
                                }
                            }
                        }
                    }
                    LocalBroadcastManager.getInstance(context).registerReceiver(
                        drivebyLogReceiver!!, IntentFilter(
                            "driveby_intent_result"
                        )
                    )
                }

                override fun onCancel(args: Any?) {
                    Log.w(TAG,"Cancelling Drive By listener")
                    unsubBroadcast(drivebyLogReceiver)
                }
            })

        // TCP stream, same pattern, keyed on tcp_intent_result.
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, TCP_STREAM ).setStreamHandler(
            object : EventChannel.StreamHandler {
                override fun onListen(args: Any?, events: EventChannel.EventSink?) {
                    Log.w(TAG,"Starting TCP listener")
                    if(events != null){
                        events.success("Starting TCP listener")
                    }
                    tcpLogReceiver = object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {
                            var eventData = intent.getStringExtra("data")
                            if (eventData != null) {
                                Log.w("TCP_STREAM", eventData)
                                if(events != null){
                                    events.success(eventData)
                                }
                            }
                        }
                    }
                    LocalBroadcastManager.getInstance(context).registerReceiver(
                        tcpLogReceiver!!, IntentFilter(
                            "tcp_intent_result"
                        )
                    )
                }

                override fun onCancel(args: Any?) {
                    Log.w(TAG,"Cancelling TCP listener")
                    unsubBroadcast(tcpLogReceiver)
                }
            })

        // Platform log stream: action and extra key are read from NativeToFlutterLogUtils instead
        // of literals, unlike the four streams above.
        EventChannel(flutterEngine.dartExecutor.binaryMessenger, S3_LOG_STREAM).setStreamHandler(
            object : EventChannel.StreamHandler {
                override fun onListen(args: Any?, events: EventChannel.EventSink?) {
                    if(events != null){
                        events.success("Starting Platform side Log listener")
                    }
                    s3LogReceiver = object : BroadcastReceiver() {
                        override fun onReceive(context: Context, intent: Intent) {
                            var eventData = intent.getStringExtra(NativeToFlutterLogUtils.getInstance().S3_SERVICE_MESSAGE)
                            if (eventData != null) {
                                if(events != null){
                                    events.success(eventData)
                                }
                            }
                        }
                    }
                    LocalBroadcastManager.getInstance(context).registerReceiver(
                        s3LogReceiver!!, IntentFilter(
                            NativeToFlutterLogUtils.getInstance().S3_SERVICE_RESULT
                        )
                    )
                }

                override fun onCancel(args: Any?) {
                    Log.w(TAG,"Cancelling Platform side Log listener")
                    unsubBroadcast(s3LogReceiver)
                }
            })
    }

    /**
     * Shared by every stream's onCancel and by onDestroy; null receivers are skipped, and an
     * IllegalArgumentException from unregistering is logged instead of being thrown.
     */
    private fun unsubBroadcast(receiver: BroadcastReceiver?) {
        if (receiver != null) {
            try {
                LocalBroadcastManager.getInstance(context).unregisterReceiver(
                    receiver
                )
            } catch (e: IllegalArgumentException) {
                Log.i("Stream", e.toString())
            }
        }
    }

    /**
     * Channels exist only on API 26+, where they are required; calling this again on each engine
     * configuration is harmless, as creating a channel with an existing id does not add a second
     * one.
     */
    private fun createNotificationChannel() {
        // Create the NotificationChannel, but only on API 26+
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name = tasksSynChannelName
            val descriptionText = tasksSynChannelDescription
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel = NotificationChannel(tasksSynChannelIdText, name, importance).apply {
                description = descriptionText
            }
            // Register the channel with the system
            val notificationManager: NotificationManager =
                getSystemService(NOTIFICATION_SERVICE) as NotificationManager
            notificationManager.createNotificationChannel(channel)
        }
    }

    /**
     * Schedules a task that runs at once and then every 60 seconds on the Timer's thread; uploads
     * happen only on ticks, so an interval shorter than a minute still waits for the next tick.
     */
    private fun startDriveByMessageSyncTimer(timeIntervalInMilliSec:Int ,maxRecords:Int) {
        val lmUtil = NativeToFlutterLogUtils.getInstance()
        lmUtil.sendLogDriveByToS3("Sync Enabled")

        val task: TimerTask = object : TimerTask() {
            override fun run() {
                Log.i(
                    TAG,
                    "Scheduled timer is invoked to upload driveryby messages "
                )
                lmUtil.sendLogDriveByToS3("Scheduled timer is invoked to upload driveryby messages ")

                // When the network is down, no rows are read this tick.
                val isNetworkAvailable = NetworkUtils.isNetworkAvailable()
                if (isNetworkAvailable) {
                    val repository = DYRepository.getInstance()
                    // maxRecords is passed to the repository read, and the same value is the
                    // full-batch threshold below.
                    val messages = repository.getDriveByMessages(maxRecords)

                    Log.d(TAG,"Available Tags= ${messages?.size} currentTime= ${System.currentTimeMillis()} lastSyncTime= ${lastDrivebyMessagesSyncTme}")
                    lmUtil.sendLogDriveByToS3("Available Tags= ${messages?.size} currentTime= ${System.currentTimeMillis()} lastSyncTime= ${lastDrivebyMessagesSyncTme}")
                        // Uploads when a full batch is waiting, or when at least one message is
                        // waiting and the interval has passed. Example with maxRecords 50,
                        // interval 300000 ms and last upload at T: 12 messages seen at T+240000
                        // wait, and are sent at T+300000; 50 messages at T+60000 go at once.
                        if (messages != null && (messages.size >= maxRecords || ((messages.size > 0) &&
                               (  (System.currentTimeMillis()-lastDrivebyMessagesSyncTme) >= timeIntervalInMilliSec))
                                    )) {
                            Log.i(TAG,"DriverBy msgs available, Ready to upload to server now ")
                            lmUtil.sendLogDriveByToS3("DriverBy msgs available, Ready to upload to server now ")

                            // Send comes before delete, and the sync time is set only after both;
                            // if either call throws, the exception ends this Timer's thread and no
                            // later ticks run.
                            NetworkUtils.sendDriveByMessage(messages)
                            repository.deleteDriveByMessages(messages)
                            lastDrivebyMessagesSyncTme = System.currentTimeMillis()
                        }
                    }
                    else {
                        // Reached when the network check fails; the tick ends without reading the
                        // repository.
                        lmUtil.sendLogDriveByToS3("DriverBy msgs available, Network not available, upload skipped.")
                   }
            }
        }
        // Cancels any earlier timer before replacing it, so at most one upload task from this
        // activity is scheduled.
        if(::driveByMessageSyncTimer.isInitialized){
            driveByMessageSyncTimer.cancel()
        }
        driveByMessageSyncTimer = Timer().apply {
            schedule(task, 0, 60000) // every minute
        }
    }

    /**
     * Fires on each connectivity broadcast; when the network is up, all stored messages are read
     * on the executor thread, then sent and deleted one by one on the main thread in list order.
     */
    private val networkStateReceiver: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val isNetworkAvailable = NetworkUtils.isNetworkAvailable()
            if (isNetworkAvailable) {
                // We are online
                val repository = DYRepository.getInstance()
                executor.execute {
                    val messages = repository.allMessages
                    if (messages != null && messages.size > 0) {
                        // Posting back moves the loop to the main thread; each message is deleted
                        // only after its send call returns.
                        Handler(Looper.getMainLooper()).post {
                            for (message in messages) {
                                NetworkUtils.sendProcessedDriveByMessage(message)
                                repository.deleteMessage(message)
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Logs, then cancels the timer if one was ever created; cancel lets a task already running
     * finish but stops any further runs.
     */
    private fun stopDriveByMessageSyncTimer() {
        val lmUtil = NativeToFlutterLogUtils.getInstance()
        lmUtil.sendLogDriveByToS3("DriverBy sync cancelled.")
        if(::driveByMessageSyncTimer.isInitialized){
            driveByMessageSyncTimer.cancel()
        }
    }

    //Android native -> flutter
    private val startTCPConnector = "startTCPConnector"
    /**
     * Declared after the methods but initialised in declaration order during construction, before
     * configureFlutterEngine runs, so the handler and streams see these values.
     */
    private val stopTCPConnector = "stopTCPConnector"
    /**
     * EventChannel names Dart must subscribe to; each one belongs to exactly one of the log
     * streams set up in configureFlutterEngine.
     */
    private val TCP_STREAM = "app.renrelin/tcp_log_stream"
    private val RFIDSTREAM = "app.renrelin/rfid_log_stream"
    private val TAGSTREAM = "app.renrelin/tagData_log_stream"
    private val DRIVESTREAM = "app.renrelin/driveBy_log_stream"
    private val S3_LOG_STREAM = "app.renrelin/s3_log_stream"

}
