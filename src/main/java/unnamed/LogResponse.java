/*
 * Parses the log server's JSON reply into a value object holding a single number. equals, hashCode
 * and toString all depend on that number alone.
 */
package unnamed;

import android.util.JsonReader;
import android.util.JsonToken;

import androidx.annotation.NonNull;

import java.io.BufferedReader;
import java.io.IOException;

/**
 * ログ送信サーバーから受け取ったレスポンスの情報を格納します。
 */
public final class LogResponse {
    public final long nextRequestWaitMillis;

    /**
     * LogResponseのインスタンスを生成します。
     *
     * @param nextRequestWaitMillis クライアントがログ送信サーバーに次にログ送信リクエストを送信する前に待機する必要がある時間（ミリ秒）
     */
    public LogResponse(long nextRequestWaitMillis) {
        this.nextRequestWaitMillis = nextRequestWaitMillis;
    }

    /**
     * レスポンスのJSON文字列からインスタンスを生成します。
     */
    @NonNull
    public static LogResponse parse(@NonNull BufferedReader reader) throws IOException {
        // Closing the JsonReader also closes the given reader, including on the early returns
        // below.
        try(JsonReader jsonReader = new JsonReader(reader)) {
            jsonReader.beginObject();
            // Fields other than nextRequestWaitMillis are skipped, whatever their shape. The first
            // match returns at once, so later fields and any duplicates are never read.
            while(jsonReader.hasNext()) {
                String fieldName = jsonReader.nextName();
                if(fieldName.equals("nextRequestWaitMillis")) {
                    // nextRequestWaitMillisはStringで格納されている事があり、その場合に文字列のパースは必要
                    if (jsonReader.peek() == JsonToken.STRING) {
                        // "5000" gives 5000. A non-numeric string makes Long.parseLong throw
                        // NumberFormatException, not IOException.
                        String nextRequestWaitMillis = jsonReader.nextString();
                        return new LogResponse(Long.parseLong(nextRequestWaitMillis));
                    } else {
                        return new LogResponse(jsonReader.nextLong());
                    }
                }
                jsonReader.skipValue();
            }
        }
        // Reached when the object ends without the field, for example for {}.
        throw new IOException("Response is missing nextRequestWaitMillis field.");
    }

    public final boolean equals(Object o) {
        if(o == this) {
            return true;
        } else {
            if(o instanceof LogResponse) {
                LogResponse other = (LogResponse)o;
                if(this.nextRequestWaitMillis == other.nextRequestWaitMillis) {
                    return true;
                }
            }

            return false;
        }
    }

    public final int hashCode() {
        long value = this.nextRequestWaitMillis;
        // Folds the long's two halves as Long.hashCode does, so a value of 0 hashes to 1000003.
        int hash = (int)(value >>> 32 ^ value);
        return hash ^ 1000003;
    }

    public final String toString() {
        return new StringBuilder("LogResponse{").append("nextRequestWaitMillis=")
                .append(this.nextRequestWaitMillis).append("}").toString();
    }
}
