package com.ft.watermark.utils

import com.ft.watermark.model.VideoInfo
import java.io.BufferedReader
import java.io.IOException
import java.io.InputStreamReader
import java.net.HttpURLConnection
import java.net.URL
import java.nio.charset.StandardCharsets
import org.jsoup.Jsoup

/**
 * 快手工具类
 */
object GifShowUtils {
    private fun getRealUrl(string: String): String {

        var strRealVideo = string
        var conn: HttpURLConnection? = null
        try {
            val url = URL(string)
            conn = url.openConnection() as HttpURLConnection
            conn.setRequestProperty(
                "user-agent",
                "Mozilla/5.0.html (iPhone; U; CPU iPhone OS 4_3_3 like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.html.2 Mobile/8J2 Safari/6533.18.5"
            )
            conn.instanceFollowRedirects = false
            val response =
                if (HttpURLConnection.HTTP_OK == conn.responseCode) {
                    val inputStream = conn.inputStream
                    BufferedReader(
                        InputStreamReader(
                            inputStream,
                            StandardCharsets.UTF_8
                        )
                    ).use { inputReader ->
                        val builder = StringBuilder()
                        while (true) {
                            val line = inputReader.readLine()
                            if (line != null) {
                                builder.append(line)
                                builder.append("\n")
                            } else {
                                break
                            }
                        }
                        builder.toString()
                    }
                } else {
                    ""
                }

            // The video address follows the second "srcNoMark"; a page with fewer keeps the link.
            if (response.split("srcNoMark").size > 2) {
                val builder = StringBuilder()
                strRealVideo =
                    builder.append(response.split("srcNoMark")[2].split(".mp4")[0].replace("&#34;:&#34;", ""))
                        .append(".mp4").toString()
            }
        } catch (e: IOException) {
            e.printStackTrace()
        } finally {
            try {
                conn?.disconnect()
            } catch (ex: IOException) {
                ex.printStackTrace()
            }
        }

        return strRealVideo
    }

    fun getVideoInfo(strUrl: String): VideoInfo {
        val videoInfo = VideoInfo("", strUrl)
        var realVideo = ""
        try {

            val doc = Jsoup.connect(strUrl)
                .userAgent("Mozilla/5.0.html (iPhone; U; CPU iPhone OS 4_3_3 like Mac OS X; en-us) AppleWebKit/533.17.9 (KHTML, like Gecko) Version/5.0.html.2 Mobile/8J2 Safari/6533.18.5")
                .get()
            val title = doc.selectFirst("div.caption-container").text()
            videoInfo.title = title
            realVideo = doc.location()
        } catch (e: Throwable) {
            e.printStackTrace()
        }

        if (realVideo != "") {
            videoInfo.url = getRealUrl(realVideo)
        }

        return videoInfo
    }
}
