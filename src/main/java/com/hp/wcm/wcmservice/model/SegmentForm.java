/*
 * Backs a segment editing page: holds one segment, one site, sorted lists of sites and segments
 * with their disabled counterparts, and the selected site and segment ids as arrays. Every field
 * starts non-null and empty except the JSON text, which starts null, and the list setters that
 * sort do so in place on the caller's list.
 */
package com.hp.wcm.wcmservice.model;

import com.melvaza.livesite.model.metadata.SegmentsInfo;
import com.melvaza.livesite.model.rule.Segment;
import com.melvaza.livesite.model.rule.SiteSegment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public class SegmentForm {
   private static final long serialVersionUID = 1L;
   protected boolean mIsSiteMapDirectInvocation = false;
   protected boolean mIsCopyOperation = false;
   protected Segment mSegment = new Segment();
   protected List mSites = new ArrayList();
   protected List mDisabledSites = new ArrayList();
   protected List mSegments = new ArrayList();
   protected List mDisabledSegments = new ArrayList();
   /**
    * Selected site ids; filled either directly or from a segment's enabled site segments via
    * setSiteIdsfromSegment.
    */
   protected String[] mSiteIds = new String[0];
   protected SegmentsInfo mInfo = new SegmentsInfo();
   protected com.melvaza.livesite.model.Site mSite = new com.melvaza.livesite.model.Site();
   protected String[] mSegmentIds = new String[0];
   protected String mJson = null;
   private String mVpath = "";

   public SegmentForm() {
   }

   public String getVpath() {
      return this.mVpath;
   }

   public void setVpath(String newVpath) {
      this.mVpath = newVpath;
   }

   public Segment getSegment() {
      return this.mSegment;
   }

   public void setSegment(Segment segment) {
      this.mSegment = segment;
   }

   public List getSites() {
      return this.mSites;
   }

   public void setSites(List sites) {
      // Sorts the list passed in, not a copy, by its elements' natural order; elements that are
      // not mutually Comparable throw ClassCastException.
      Collections.sort(sites);
      this.mSites = sites;
   }

   public List getDisabledSites() {
      return this.mDisabledSites;
   }

   public void setDisabledSites(List disabledSites) {
      Collections.sort(disabledSites);
      this.mDisabledSites = disabledSites;
   }

   public String[] getSiteIds() {
      return this.mSiteIds;
   }

   public void setSiteIds(String[] siteIds) {
      this.mSiteIds = siteIds;
   }

   public void setSiteIdsfromSegment(Segment segment) {
      // Keeps only enabled site segments, in iteration order: three site segments with the second
      // disabled give a two-element array holding the first and third site ids.
      List siteIds = new ArrayList();
      Iterator it = segment.getSiteSegments().iterator();

      while(it.hasNext()) {
         SiteSegment siteSegment = (SiteSegment)it.next();
         if(siteSegment.isEnabled()) {
            siteIds.add(siteSegment.getSite().getId());
         }
      }

      this.mSiteIds = new String[siteIds.size()];

      for(int cnt = 0; cnt < this.mSiteIds.length; ++cnt) {
         this.mSiteIds[cnt] = (String)siteIds.get(cnt);
      }

   }

   public List getSiteIdsAsList() {
      // Wrapped in a new ArrayList so callers get a resizable list whose changes do not write
      // through to the array, as they would with Arrays.asList alone.
      return new ArrayList(Arrays.asList(this.mSiteIds));
   }

   public SegmentsInfo getInfo() {
      return this.mInfo;
   }

   public void setInfo(SegmentsInfo info) {
      this.mInfo = info;
   }

   public boolean getIsSiteMapDirectInvocation() {
      return this.mIsSiteMapDirectInvocation;
   }

   public void setIsSiteMapDirectInvocation(boolean isSiteMapDirectInvocation) {
      this.mIsSiteMapDirectInvocation = isSiteMapDirectInvocation;
   }

   public boolean getIsCopyOperation() {
      return this.mIsCopyOperation;
   }

   public void setIsCopyOperation(boolean isCopyOperation) {
      this.mIsCopyOperation = isCopyOperation;
   }

   public String[] getSegmentIds() {
      return this.mSegmentIds;
   }

   public void setSegmentIds(String[] segmentIds) {
      this.mSegmentIds = segmentIds;
   }

   public void setSegmentIds(Collection segments) {
      // The array is sized from the collection up front and filled in iterator order, so an empty
      // collection yields an empty array, and each element must be a Segment or the cast fails.
      this.mSegmentIds = new String[segments.size()];
      Iterator it = segments.iterator();

      for(int i = 0; it.hasNext(); ++i) {
         Segment segment = (Segment)it.next();
         this.mSegmentIds[i] = segment.getId();
      }

   }

   public com.melvaza.livesite.model.Site getSite() {
      return this.mSite;
   }

   public void setSite(com.melvaza.livesite.model.Site site) {
      this.mSite = site;
   }

   public List getSegments() {
      return this.mSegments;
   }

   public void setSegments(List segments) {
      Collections.sort(segments);
      this.mSegments = segments;
   }

   public List getDisabledSegments() {
      return this.mDisabledSegments;
   }

   public void setDisabledSegments(List disabledSegments) {
      // Stored as given; unlike the other list setters this one does not sort.
      this.mDisabledSegments = disabledSegments;
   }

   public String getJson() {
      return this.mJson;
   }

   public void setJson(String json) {
      this.mJson = json;
   }
}
