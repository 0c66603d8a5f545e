// Stand-in for the component library's executor qualifier annotations.
package com.google.firebase.annotations.concurrent

annotation class Background
annotation class Blocking
annotation class Lightweight
annotation class UiThread
