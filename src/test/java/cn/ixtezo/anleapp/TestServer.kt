package cn.ixtezo.anleapp

import java.io.File

/**
 * Starts the stand-in server (stubs/server.py) once per test JVM on a free port and points the
 * app's server setting at it. Must run before NetworkModule is first used.
 */
object TestServer {
    val url: String by lazy {
        val process = ProcessBuilder("python3", "stubs/server.py", "--port", "0")
            .redirectError(ProcessBuilder.Redirect.DISCARD)
            .start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val line = process.inputStream.bufferedReader().readLine()
            ?: error("stand-in server did not start")
        line.removePrefix("listening on ").trimEnd('/')
    }

    fun start() {
        check(File("stubs/server.py").exists()) { "run from the project root" }
        System.setProperty("ixtezo.server", url)
    }
}
