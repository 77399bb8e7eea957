package com.alvavex.svenbenny.applib.util

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * AsyncTask's shape on coroutines: [onPreExecute] and [onPostExecute] run on the main thread,
 * [doInBackground] on a background one.
 */
abstract class CoroutineTask<Params, Progress, Result> {

    open fun onPreExecute() {}

    abstract fun doInBackground(vararg params: Params?): Result?

    open fun onPostExecute(result: Result?) {}

    fun execute(vararg params: Params?) {
        // The scope is new for each call and held by nothing, so the task is not cancelled with
        // any screen.
        CoroutineScope(Dispatchers.Main).launch {
            onPreExecute()
            // An exception thrown in doInBackground skips onPostExecute.
            val result = withContext(Dispatchers.IO) { doInBackground(*params) }
            onPostExecute(result)
        }
    }
}
