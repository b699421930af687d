/*
 * Immutable AutoValue value types that describe one book's sync record, with nested types for book
 * metadata, a binary payload and a reading session with its events. Accessors marked @NonNull must
 * return a value, while @Nullable ones mark parts that may be absent. Each AutoValue type is a
 * read-only view, and changes go through toBuilder into a new value. copyWithSyncInfo is the only
 * behavior here. It copies the record through its BookSyncValue builder, and when a session is
 * present it also rebuilds that session with a new update time, flag and optional text.
 */
package unnamed;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.auto.value.AutoValue;

import java.nio.charset.Charset;
import java.util.List;

@AutoValue
public abstract class BookSyncData {
    /**
     * Shared charset constant, resolved once when the class loads; UTF-8 is a charset every Java
     * platform must support, so this lookup does not fail.
     */
    public static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Unlike the device and account ids that follow, the book id may be absent, so readers must
     * null-check it.
     */
    @Nullable
    public abstract String bookId();

    @NonNull
    public abstract String deviceId();

    @NonNull
    public abstract String accountId();

    /**
     * Token and signature are each nullable on their own; nothing in this type requires one when
     * the other is set.
     */
    @Nullable
    public abstract String token();

    @Nullable
    public abstract String signature();

    @NonNull
    public abstract String format();

    @NonNull
    public abstract String checksum();

    /**
     * Null when the record carries no payload; when present, its item list is non-null.
     */
    @Nullable
    public abstract SyncPayload payload();

    /**
     * Primitive, so unlike the nullable properties it always has a value.
     */
    public abstract int version();

    @NonNull
    public abstract String locale();

    /**
     * Nullable; copyWithSyncInfo changes the sync fields only when a session is present and
     * otherwise copies the record as is.
     */
    @Nullable
    public abstract Session session();

    @Nullable
    public abstract BookMetadata metadata();

    /**
     * Returns a builder of the concrete BookSyncValue type; copyWithSyncInfo starts from it, so
     * every property it does not touch carries over unchanged to the copy.
     */
    @NonNull
    public abstract BookSyncValue.Builder toBuilder();

    @AutoValue.Builder
    public abstract static class BookSyncBuilder {
    }

    /**
     * Descriptive data for a book; the same type is also used inside EventPayloadInfo, so a change
     * here affects both places.
     */
    @AutoValue
    public abstract static class BookMetadata {

        @NonNull
        public abstract String format();

        @Nullable
        public abstract String coverUrl();

        @NonNull
        public abstract int pages();

        @NonNull
        public abstract long updatedAt();

        @NonNull
        public abstract long createdAt();

        @NonNull
        public abstract long size();

        @NonNull
        public abstract int volume();

        /**
         * Null means no mapping list was supplied at all, which is a different state from an empty
         * list.
         */
        @Nullable
        public abstract List<BuildIdMapping> buildIds();

        @NonNull
        public abstract int version();

        @AutoValue
        public abstract static class BuildIdMapping {

            @NonNull
            public abstract String buildId();

            @NonNull
            public abstract String value();

            @NonNull
            public abstract String deviceName();
        }

        @AutoValue.Builder
        public abstract static class BookMetadataBuilder {
        }
    }

    /**
     * Builds a new BookSyncValue that equals this one except for the session. When a session
     * exists, its update time is set to time, its flagged value is replaced, bit 2 of its
     * modification flags is set, and its text is replaced only if textValue is non-null. The
     * original value and its session are left as they were.
     */
    @NonNull
    public final BookSyncValue copyWithSyncInfo(@Nullable String textValue, boolean flagged, long time) {
        BookSyncValue.Builder newBook = toBuilder();
        // Reads the session field of the concrete value directly, so the method works only when
        // this instance is a BookSyncValue; any other subclass makes the cast throw
        // ClassCastException.
        Session prev = ((BookSyncValue) this).session;
        if (prev != null) {
            SessionValue.Builder newSession = prev.toBuilder();
            newSession.updateTime = time;
            newSession.flagged = flagged;
            // Sets bit 2 without clearing other bits: a value of 1 becomes 3 and a value of 2
            // stays 2, so repeated calls change nothing further.
            newSession.modifiedFlags |= 2;
            // A null argument keeps the session's existing text value instead of clearing it.
            if (textValue != null)
                newSession.textValue = new TextValue(textValue);
            // The rebuilt session replaces the old one only on the new book builder; prev itself
            // is not changed.
            newBook.session = newSession.build();
        }
        // With no session, this still builds a new value whose properties match this one.
        return newBook.build();
    }

    /**
     * Sync payload made of an optional cursor and a non-null list of named binary items.
     */
    @AutoValue
    public abstract static class SyncPayload {

        /**
         * Null when no cursor is present.
         */
        @Nullable
        public abstract String cursor();

        @NonNull
        public abstract List<SyncPayloadItem> items();

        @AutoValue
        public abstract static class SyncPayloadItem {

            @NonNull
            public abstract String name();

            @NonNull
            public abstract byte[] data();
        }
    }

    /**
     * Date range held as two plain strings; nothing here parses or orders them, so a start after
     * the end is not rejected.
     */
    @AutoValue
    public abstract static class SyncSummary {

        @NonNull
        public abstract String startDate();

        @NonNull
        public abstract String endDate();
    }

    /**
     * Reading session attached to a sync record; copyWithSyncInfo rebuilds it through toBuilder.
     */
    @AutoValue
    public abstract static class Session {

        @Nullable
        public abstract String sessionId();

        @NonNull
        public abstract String label();

        @NonNull
        public abstract String identifier();

        @Nullable
        public abstract SessionFile file();

        /**
         * Set by copyWithSyncInfo from its time argument.
         */
        public abstract long updateTime();

        /**
         * Boxed, so an unknown duration (null) stays distinct from zero; SessionStats keeps its
         * own primitive durationMillis, which cannot be null.
         */
        @Nullable
        public abstract Long durationMillis();

        @Nullable
        public abstract SessionDevice device();

        public abstract boolean active();

        @NonNull
        public abstract SessionInfo info();

        @Nullable
        public abstract SessionStats stats();

        @Nullable
        public abstract List<SessionEvent> events();

        public abstract int state();

        /**
         * Returns the concrete SessionValue builder whose updateTime, flagged, modifiedFlags and
         * textValue fields copyWithSyncInfo writes directly.
         */
        @NonNull
        public abstract SessionValue.Builder toBuilder();

        @AutoValue
        public abstract static class SessionStats {

            @NonNull
            public abstract String locale();

            public abstract long durationMillis();

            @NonNull
            public abstract String deviceName();

            @NonNull
            public abstract int startPage();

            public abstract int endPage();

            @NonNull
            public abstract String timezone();

            public abstract long timestamp();

            public abstract int flags();

            public abstract boolean active();

            @AutoValue.Builder
            public abstract static class SessionStatsBuilder {
            }
        }

        @AutoValue
        public abstract static class SessionInfo {

            @NonNull
            public abstract String userAgent();

            @Nullable
            public abstract String osName();

            @Nullable
            public abstract String osVersion();

            @Nullable
            public abstract String appVersion();

            @NonNull
            public abstract String locale();

            @Nullable
            public abstract String timezone();

            @Nullable
            public abstract SessionInfoItem extras();

            @AutoValue
            public abstract static class SessionInfoItem {
            }
        }

        @AutoValue
        public abstract static class SessionFile {

            @NonNull
            public abstract String path();
        }

        @AutoValue
        public abstract static class SessionDevice {

            @NonNull
            public abstract String name();

            public abstract int type();

            @NonNull
            public abstract String version();

            public abstract boolean enabled();

            @AutoValue.Builder
            public abstract static class SessionDeviceBuilder {
            }
        }

        @AutoValue.Builder
        public abstract static class SessionBuilder {
        }

        /**
         * One session event: payload and counters are required, while the item list and meta may
         * be null.
         */
        @AutoValue
        public abstract static class SessionEvent {

            @NonNull
            public abstract String eventName();

            public abstract long eventTime();

            @NonNull
            public abstract EventPayload payload();

            @NonNull
            public abstract SessionCounters counters();

            @Nullable
            public abstract EventItemList items();

            @Nullable
            public abstract EventMeta meta();

            @AutoValue
            public abstract static class EventDetail {

                @NonNull
                public abstract String type();

                @NonNull
                public abstract String name();

                @NonNull
                public abstract EventDetailItem item();

                @NonNull
                public abstract long time();

                @AutoValue
                public abstract static class EventDetailItem {

                    @NonNull
                    public abstract String name();

                    @NonNull
                    public abstract String value();
                }

                @AutoValue.Builder
                public abstract static class EventDetailBuilder {
                }
            }

            @AutoValue
            public abstract static class EventItemList {

                @NonNull
                public abstract List<EventDetail> details();
            }

            @AutoValue
            public abstract static class EventMeta {

                @NonNull
                public abstract String content();
            }

            @AutoValue
            public abstract static class SessionCounters {

                /**
                 * Nullable, so a missing ratio is distinct from 0.0; the counts and sizes below
                 * are primitives and always have a value.
                 */
                @Nullable
                public abstract Double ratio();

                public abstract int primaryCount();

                public abstract long primarySize();

                public abstract int secondaryCount();

                public abstract long secondarySize();

                public abstract boolean flag();

                @AutoValue.Builder
                public abstract static class SessionCountersBuilder {
                }
            }

            @AutoValue
            public abstract static class EventPayload {

                public abstract int priority();

                /**
                 * Holds a ReadingStats builder rather than a built value, so the stats can still
                 * be changed through it.
                 */
                @NonNull
                public abstract ReadingStats.Builder stats();

                @NonNull
                public abstract EventPayloadInfo info();

                /**
                 * Both summary lists are nullable and typed alike; null means the list is absent,
                 * not empty.
                 */
                @Nullable
                public abstract List<BookSyncData.SyncSummary> summaries();

                @Nullable
                public abstract List<BookSyncData.SyncSummary> extraSummaries();

                @Nullable
                public abstract List<EventPayloadItem> items();

                @Nullable
                public abstract EventPayloadItem primary();

                /**
                 * Boxed Boolean gives three states: true, false, or null when not set.
                 */
                @Nullable
                public abstract Boolean flagged();

                @AutoValue
                public abstract static class EventPayloadInfo {

                    @Nullable
                    public abstract List<EventPayloadGroup> groups();

                    @NonNull
                    public abstract EventPayloadInfoStats stats();

                    @NonNull
                    public abstract List<EventPayloadInfoEntry> entries();

                    @Nullable
                    public abstract BookSyncData.BookMetadata metadata();

                    @Nullable
                    public abstract EventPayloadNode node();

                    @AutoValue
                    public abstract static class EventPayloadInfoEntry {

                        @Nullable
                        public abstract String key();

                        @NonNull
                        public abstract String name();

                        @NonNull
                        public abstract long offset();

                        public abstract long length();
                    }

                    @AutoValue
                    public abstract static class EventPayloadInfoStats {

                        @NonNull
                        public abstract String name();

                        @NonNull
                        public abstract String code();

                        @NonNull
                        public abstract long count();
                    }

                    /**
                     * Forms a chain through nested, and a null nested ends the chain. depth is
                     * stored rather than counted from the chain, so nothing here keeps the two
                     * consistent.
                     */
                    @AutoValue
                    public abstract static class EventPayloadNode {

                        @Nullable
                        public abstract EventPayloadNode nested();

                        @Nullable
                        public abstract String label();

                        /**
                         * Reuses the group item type, so nodes and groups share one item shape.
                         */
                        @NonNull
                        public abstract List<EventPayloadGroup.EventPayloadGroupItem> items();

                        @NonNull
                        public abstract String type();

                        public abstract int depth();
                    }

                    /**
                     * Named group of items with a priority; the item list is required, although
                     * the groups list that holds it may be null.
                     */
                    @AutoValue
                    public abstract static class EventPayloadGroup {

                        public abstract int priority();

                        @NonNull
                        public abstract List<EventPayloadGroupItem> items();

                        @NonNull
                        public abstract String name();

                        @AutoValue
                        public abstract static class EventPayloadGroupItem {

                            @Nullable
                            public abstract String label();

                            @NonNull
                            public abstract String name();

                            public abstract long position();

                            @AutoValue.Builder
                            public abstract static class EventPayloadGroupItemBuilder {
                            }

                            public abstract int flags();

                            public abstract long offset();
                        }
                    }
                }

                @AutoValue
                public abstract static class EventPayloadItem {

                    public abstract int priority();

                    @NonNull
                    public abstract String name();

                    public abstract boolean enabled();

                    public abstract int id();

                    @AutoValue.Builder
                    public abstract static class EventPayloadItemBuilder {
                    }
                }

                @AutoValue.Builder
                public abstract static class EventPayloadBuilder {
                }
            }

            @AutoValue.Builder
            public abstract static class SessionEventBuilder {
            }
        }
    }
}
