package com.draroria.earnmore.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity

abstract class BaseActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(getLayoutId())
        // Runs after setContentView, so subclasses can find their views here.
        onCreate()
    }

    abstract fun getLayoutId(): Int

    abstract fun onCreate()
}
