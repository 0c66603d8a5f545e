// Stand-in for the listeners that settle a caller's source with a task's value or failure.
package com.google.firebase.storage

import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource

class SuccessListener(private val source: TaskCompletionSource<Any?>, val kind: Int) : OnSuccessListener<Any?> {
    override fun onSuccess(value: Any?) = source.setResult(value)
}

class FailureListener(private val source: TaskCompletionSource<Any?>, val kind: Int) : OnFailureListener {
    override fun onFailure(e: Exception) = source.setException(e)
}
