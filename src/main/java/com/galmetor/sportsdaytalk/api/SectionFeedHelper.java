/*
 * Coordinates section feed fetches and reports their outcome to listeners. A fetch for a section
 * already in the database goes to SectionUpdateService at once. A fetch for an unknown section
 * waits in a pending list while SectionListUpdateService refreshes the section list, and all
 * pending fetches are queued when that service reports a status. The singleton registers with
 * APIUpdateStatusReceiver to receive those statuses. It passes each section update status to its
 * listeners as Success or Failure, with the slug and reload flag.
 */
package com.galmetor.sportsdaytalk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.galmetor.sportsdaytalk.GalvestonApplication;
import com.galmetor.sportsdaytalk.database.DatabaseHelper;
import com.galmetor.sportsdaytalk.services.SectionListUpdateService;
import com.galmetor.sportsdaytalk.services.SectionUpdateService;

import java.util.ArrayList;
import java.util.List;

public class SectionFeedHelper implements APIUpdateStatusReceiver.APIUpdateHandler {

    private static SectionFeedHelper instance;

    public enum SectionFeedUpdateResult {
        Failure,
        Success
    }
    public interface SectionFeedUpdateHandler {
        void sectionFeedDidUpdate(SectionFeedUpdateResult result, String sectionSlug, boolean isReload);
    }

    /**
     * The class names of these two services are the broadcast extra keys that route statuses to
     * handleStatus.
     */
    private final Class[] associatedServices =  { SectionUpdateService.class, SectionListUpdateService.class };

    private List<SectionFeedUpdateHandler> sectionFeedUpdateHandlers;
    /**
     * Fetches waiting for the section list; entries with an equal slug and reload flag count as
     * the same, so each pair is held once.
     */
    private List<SectionFetchInfo> requestingSectionInfo;
    /**
     * True from the start of a section list refresh until any status for it arrives; while true,
     * new fetches only join the pending list.
     */
    private boolean isFetchingSections;

    public static SectionFeedHelper getInstance() {
        if ( instance == null ) {
            instance = new SectionFeedHelper();
        }

        return instance;
    }

    public void addSectionFeedUpdateHandler(SectionFeedUpdateHandler handler) {
        sectionFeedUpdateHandlers.add(handler);
    }

    public void removeSectionFeedUpdateHandler(SectionFeedUpdateHandler handler) {
        sectionFeedUpdateHandlers.remove(handler);
    }

    public void reloadSectionFeedForSlug(String sectionSlug) {
        loadDataForSectionSlug(sectionSlug, true);
    }

    public void loadMoreSectionFeedForSlug(String sectionSlug) {
        loadDataForSectionSlug(sectionSlug, false);
    }

    private void loadDataForSectionSlug(String sectionSlug, boolean isReload) {
        SectionFetchInfo fetchInfo = new SectionFetchInfo(sectionSlug, isReload);

        // The duplicate check covers only pending fetches; fetches already handed to
        // SectionUpdateService are not tracked, so asking for one again queues it again.
        if ( requestingSectionInfo.contains(fetchInfo)) {
            // this fetch is already queued
            return;
        }

        if ( isFetchingSections == true ) {
            // section list is still loading, queue up fetch info and do it later
            requestingSectionInfo.add(fetchInfo);
            return;
        }

        if ( DatabaseHelper.getSectionForSlug(sectionSlug) == null ) {
            // section unknown: refresh the section list first, then fetch the queued feed
            isFetchingSections = true;
            requestingSectionInfo.add(fetchInfo);
            SectionListUpdateService.enqueueWork(GalvestonApplication.getInstance().getApplicationContext(), new Intent(GalvestonApplication.getInstance().getApplicationContext(), SectionListUpdateService.class));
        } else {
            SectionUpdateService.enqueueWork(GalvestonApplication.getInstance().getApplicationContext(), SectionUpdateService.newSectionUpdateIntent(GalvestonApplication.getInstance().getApplicationContext(), sectionSlug, isReload));
        }
    }

    SectionFeedHelper() {
        // we have to register for intents
        APIUpdateStatusReceiver.getInstance().addHandler(this);

        sectionFeedUpdateHandlers = new ArrayList<>();
        requestingSectionInfo = new ArrayList<>();
    }

    @Override
    public Class[] getAssociatedServices() {
        return associatedServices;
    }

    @Override
    public void handleStatus(String status, String serviceName, Bundle intentExtras) {
        // section list update finished: start the queued section fetches
        if ( serviceName.equals(SectionListUpdateService.class.getName())) {
            // Runs on any status from the list service, Failed included, so the flag is cleared
            // and the queued fetches are started either way.
            isFetchingSections = false;

            Context appContext = GalvestonApplication.getInstance().getApplicationContext();
            for ( SectionFetchInfo fetchInfo : requestingSectionInfo) {
                SectionUpdateService.enqueueWork(appContext, SectionUpdateService.newSectionUpdateIntent(appContext, fetchInfo.slug, fetchInfo.isReload));
            }
            // Cleared after queuing so the same fetches are not started again on the next list
            // refresh.
            requestingSectionInfo.clear();
        } else {
            // Any status other than Completed, including Failed, counts as a failure. The result
            // carries the request's slug and reload flag, so each handler can tell its own update.
            SectionFeedUpdateResult result = SectionFeedUpdateResult.Failure;
            String sectionSlug = intentExtras.getString(SectionUpdateService.EXTRA_SECTION_SLUG_KEY);
            // A missing reload flag defaults to true.
            boolean isReload = intentExtras.getBoolean(SectionUpdateService.EXTRA_SECTION_IS_RELOAD_KEY, true);

            if ( status.equals(APIManager.Completed)) {
                result = SectionFeedUpdateResult.Success;
            }

            for ( SectionFeedUpdateHandler handler : sectionFeedUpdateHandlers ) {
                handler.sectionFeedDidUpdate(result, sectionSlug, isReload);
            }
        }
    }

    /**
     * Keyed by slug and reload flag, so a reload and a load-more for one slug are separate
     * entries.
     */
    private class SectionFetchInfo {
        public String slug;
        public boolean isReload;

        public SectionFetchInfo(String slug, boolean isReload) {
            this.slug = slug;
            this.isReload = isReload;
        }

        // need to have hashcode and equals so that "contains()" checks work
        @Override
        public int hashCode() {
            // Hashing only the slug keeps equal objects hashing alike, because equals also
            // requires equal slugs; the slug must be non-null here.
            return slug.hashCode();
        }

        @Override
        public boolean equals(Object obj) {
            // Two entries match only when both the reload flag and the slug agree;
            // TextUtils.equals treats two null slugs as equal.
            if ( obj instanceof SectionFetchInfo) {
                SectionFetchInfo fetchInfo = (SectionFetchInfo)obj;
                if ( fetchInfo.isReload != this.isReload) {
                    return false;
                }
                if (!TextUtils.equals(fetchInfo.slug, this.slug)) {
                    return false;
                }

                return true;
            }

            return false;
        }

    }

}
