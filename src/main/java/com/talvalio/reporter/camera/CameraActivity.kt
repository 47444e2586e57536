/*
 * Builds a camera screen that binds its views, wires the buttons and, once camera and
 * fine-location permissions are granted, starts the camera and asks for one location fix. onCreate
 * binds the views by id and throws if any is missing, then creates the executor, location client
 * and listeners. startCamera shares one camera init future through ProviderHolder and delivers the
 * transformed result to a listener on the main thread. requestLocation sends a one-off request and
 * forwards its result into a second task whose listeners run on the main executor; the mutable
 * fields hold state that the listeners reach through the activity passed to them.
 */
package com.talvalio.reporter.camera

import androidx.appcompat.app.AppCompatActivity

import android.Manifest
import android.content.pm.PackageManager
import android.location.Location
import android.os.Bundle
import android.os.WorkSource
import android.util.Range
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.TextView

import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout

import api.ApiOptions
import api.ApiSettings

import call.ApiCall

import callbacks.LocationCallback

import camera.CameraCore
import camera.CaptureUseCase
import camera.LensSelector

import checks.Checks

import com.talvalio.reporter.R

import concurrent.FutureAdapter

import androidx.core.content.ContextCompat

import controls.ButtonClickListener
import controls.HdrLongClickListener

import core.BoundCamera
import core.FunctionAdapter
import core.FutureListener

import executors.CameraExecutors

import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import location.FusedLocationClient
import location.LocationCall
import location.ResultForwarder

import provider.CameraCallbacks
import provider.ProviderHolder

import request.CurrentRequest
import request.Priorities

import androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions

import startup.InitResolver

import support.CameraBinding
import support.TokenSource

import tasks.ListenerEntry
import tasks.PendingTask
import tasks.TaskExecutors
import tasks.TaskSource

import transform.FutureChains

import androidx.viewbinding.ViewBindings

class CameraActivity : AppCompatActivity() {

    lateinit var binding: CameraBinding
    /**
     * Created in onCreate and shut down in onDestroy; having a single thread means submitted tasks
     * run one at a time, in order.
     */
    lateinit var cameraExecutor: ExecutorService

    /**
     * Starts null, so every reader must check it before use.
     */
    var imageCapture: CaptureUseCase? = null

    var camera: BoundCamera? = null
    
    /**
     * updateModeButton reads this to choose the tint, so call it again after changing this flag.
     */
    var hdrEnabled = false
    var exposureIndex = 0
    var exposureRange: Range<Int>? = null
    var cameraSelector: LensSelector = LensSelector.DEFAULT_BACK_CAMERA
    
    /**
     * Picks the flash button icon in updateModeButton: 0 and 1 have their own icons, and any other
     * value, including this default of 2, shows the "more" icon.
     */
    var modeIndex = 2

    lateinit var fusedLocationClient: FusedLocationClient
    var lastLocation: Location? = null

    companion object {
        /**
         * Lets Java code read the array as a plain static field; the array stays mutable, so its
         * entries must not be changed.
         */
        @JvmField
        val REQUIRED_PERMISSIONS = arrayOf(
            android.Manifest.permission.CAMERA,
            android.Manifest.permission.ACCESS_FINE_LOCATION
        )
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val view = layoutInflater.inflate(R.layout.activity_camera, null, false)

        // Look up every view of the layout; missingId names the one that was not found
        var missingId = R.id.bottom_overlay
        // The labelled run block returns null at the first missing view, and missingId was set
        // just before that lookup. For example, if btn_flash is absent, the message names
        // btn_flash.
        binding = run bind@{
            // Both overlays must exist but are not kept in the binding.
            if (ViewBindings.findChildViewById(view, R.id.bottom_overlay) as LinearLayout? == null) return@bind null
            missingId = R.id.btn_back
            val btnBack = ViewBindings.findChildViewById(view, R.id.btn_back) as ImageButton? ?: return@bind null
            missingId = R.id.btn_capture
            val btnCapture = ViewBindings.findChildViewById(view, R.id.btn_capture) as ImageButton? ?: return@bind null
            missingId = R.id.btn_flash
            val btnFlash = ViewBindings.findChildViewById(view, R.id.btn_flash) as ImageButton? ?: return@bind null
            missingId = R.id.btn_switch_camera
            val btnSwitchCamera =
                ViewBindings.findChildViewById(view, R.id.btn_switch_camera) as ImageButton? ?: return@bind null
            missingId = R.id.camera_preview
            val cameraPreview = ViewBindings.findChildViewById(view, R.id.camera_preview) as PreviewView? ?: return@bind null
            missingId = R.id.focus_ring
            val focusRing = ViewBindings.findChildViewById<android.view.View>(view, R.id.focus_ring) ?: return@bind null
            missingId = R.id.top_overlay
            if (ViewBindings.findChildViewById(view, R.id.top_overlay) as LinearLayout? == null) return@bind null
            missingId = R.id.tv_gps_coordinates
            val tvGpsCoordinates =
                ViewBindings.findChildViewById(view, R.id.tv_gps_coordinates) as TextView? ?: return@bind null
            // This cast throws ClassCastException if the layout root is not a ConstraintLayout.
            CameraBinding(
                view as ConstraintLayout, btnBack, btnCapture, btnFlash, btnSwitchCamera, cameraPreview,
                focusRing, tvGpsCoordinates
            )
        } ?: throw NullPointerException("Missing required view with ID: " + view.resources.getResourceName(missingId))
        // The content view is set only after every required view has been found.
        setContentView(view)

        cameraExecutor = Executors.newSingleThreadExecutor()
        
        // Init Location
        fusedLocationClient = FusedLocationClient(
            this, this, FusedLocationClient.locationApi, ApiOptions.none, ApiSettings.defaults
        )

        // Setup Button Listeners
        binding.btnBack.setOnClickListener(ButtonClickListener(this,2))
        // Each button gets a listener holding this activity plus its own code from 0 to 3, and the
        // listener class uses that code to tell the buttons apart.
        binding.btnCapture.setOnClickListener(ButtonClickListener(this,1))
        binding.btnFlash.setOnClickListener(ButtonClickListener(this,3))
        
        binding.btnFlash.setOnLongClickListener(HdrLongClickListener(this))

        // Sets the icon for the starting modeIndex and hdrEnabled before any permission check.
        updateModeButton()

        binding.btnSwitchCamera.setOnClickListener(ButtonClickListener(this,0))

        // Request Permissions when any is missing, else start right away
        for (permission in REQUIRED_PERMISSIONS) {
            // The first missing permission launches one request for the whole array and ends
            // onCreate; the launcher's result is then delivered to CameraCallbacks.
            if (ContextCompat.checkSelfPermission(baseContext, permission) != PackageManager.PERMISSION_GRANTED) {
                permissionLauncher.launch(REQUIRED_PERMISSIONS)
                return
            }
        }
        // The camera starts before location, and both run only when every permission was already
        // granted.
        startCamera()
        requestLocation()
    }

    override fun onDestroy() {
        super.onDestroy()
        // shutdown lets tasks already queued finish but refuses new ones.
        cameraExecutor.shutdown()
    }

    // Permission Launcher
    val permissionLauncher = registerForActivityResult(RequestMultiplePermissions(), CameraCallbacks(this))

    fun requestLocation() {
        // Without fine-location permission the method returns silently and requests no fix.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Without the permission there is no GPS fix
            return
        }

        val tokenSource = TokenSource(23)

        // One-off location request with priority 100
        Priorities.validate(100)
        val request = CurrentRequest(10000L, 0, 100, Long.MAX_VALUE, false, 0, WorkSource(null), null)
        val tokenTask = tokenSource.task
        // The token's completed flag is read under the task's own lock; checkArgument rejects a
        // token that is already complete before any request is sent.
        val completed = synchronized(tokenTask.lock) { tokenTask.completed }
        Checks.checkArgument("cancellationToken may not be already canceled", !completed)

        val callBuilder = ApiCall()
        callBuilder.autoResolve = true
        callBuilder.remoteCall = LocationCall(request, 0, tokenSource)
        callBuilder.methodKey = 2415
        // The builder's fields are copied into a new ApiCall, so the builder must be fully set
        // before this line.
        val readTask = fusedLocationClient.execute(
            0,
            ApiCall(callBuilder, callBuilder.features, callBuilder.autoResolve, callBuilder.methodKey)
        )

        // Forward the read result into a task of its own, then attach the listeners on the main thread
        val resultSource = TaskSource(tokenSource)
        val forwarder = ResultForwarder(resultSource)
        val mainExecutor = TaskExecutors.main
        // Each add is followed by flushListeners, and every listener is given the main executor,
        // so forwarded results are handled on the main thread.
        readTask.listeners.add(ListenerEntry(mainExecutor, forwarder, PendingTask()))
        readTask.flushListeners()

        val resultTask = resultSource.task
        val onLocation = tasks.SuccessListener(LocationCallback(3, this))
        resultTask.listeners.add(ListenerEntry(mainExecutor, onLocation))
        resultTask.flushListeners()
        // CameraCallbacks is attached to the same result task after the success listener.
        resultTask.listeners.add(ListenerEntry(mainExecutor, CameraCallbacks(this)))
        resultTask.flushListeners()
    }

    fun startCamera() {
        val holder = ProviderHolder.instance

        // Initialise the camera core only once and share the pending future
        val initFuture = synchronized(holder.lock) {
            var future = holder.initFuture
            if (future == null) {
                val cameraCore = CameraCore(this)
                future = FutureAdapter.create(InitResolver(holder, 2, cameraCore))
                holder.initFuture = future
            }
            future
        }

        val callbacks = CameraCallbacks(this)
        val directExecutor = CameraExecutors.direct()
        // The direct executor runs the mapping on whichever thread completes initFuture.
        val cameraProviderFuture = FutureChains.transform(initFuture, FunctionAdapter(9, callbacks), directExecutor)
        val mainExecutor = ContextCompat.getMainExecutor(this)

        // The listener gets both the future and this activity, and it runs on the main thread.
        cameraProviderFuture.addListener(FutureListener(cameraProviderFuture, 26, this), mainExecutor)
    }

    fun updateModeButton() {
        val icon = when(modeIndex) {
            0 -> android.R.drawable.ic_menu_help
            1 -> android.R.drawable.ic_menu_compass
            else -> android.R.drawable.ic_menu_more
        }
        binding.btnFlash.setImageResource(icon)
        
        // Tint the button blue while hdrEnabled is set
        if (hdrEnabled) {
            // The blue tint marks HDR as on; clearColorFilter removes it when HDR is off.
            binding.btnFlash.setColorFilter(ContextCompat.getColor(this, android.R.color.holo_blue_light))
        } else {
            binding.btnFlash.clearColorFilter()
        }
    }
}
