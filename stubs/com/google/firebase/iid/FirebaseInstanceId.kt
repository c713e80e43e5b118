// Stand-in for Firebase Instance ID (not served, and its servers can't be had here): the id is made once per app process.
package com.google.firebase.iid

import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.Tasks
import java.util.UUID

class InstanceIdResult(val id: String)

class FirebaseInstanceId {
    /**
     * This task is already complete, unlike Firebase's asynchronous one.
     */
    val instanceId: Task<InstanceIdResult> get() = Tasks.forResult(InstanceIdResult(id))

    companion object {
        private val id = UUID.randomUUID().toString()

        fun getInstance() = FirebaseInstanceId()
    }
}
