/*
 * Prepares a tax-file matching context in steps. prepareHead resolves the app id for a
 * single-region request. prepareBody turns the request date into a tax period for each country in
 * the id map, so that map must be filled before it runs. In the calculation scene each country's
 * period comes from the iitSitBsService match, falling back to a one-day period on that date;
 * otherwise every country gets the one-day period. dealData and recoveryFromCache do nothing.
 */
package kd.sit.iit.business.model;

import com.google.common.collect.Maps;

import java.util.Date;
import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.sit.iit.business.api.IitSitBsService;
import kd.sit.sitbp.business.servicehelper.SitDataServiceHelper;
import kd.sit.sitbp.common.api.BizHandler;
import kd.sit.sitbp.common.entity.TaxPeriodEntity;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.BizServiceFactory;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

public class TaxFileMatchCalHandler implements BizHandler<Map<Object, Object>, Map<String, Object>, TaxFileMatchCalContext> {
    /**
     * One shared instance with no fields; all per-request state lives in the context.
     */
    private static final TaxFileMatchCalHandler INSTANCE = new TaxFileMatchCalHandler();

    public static TaxFileMatchCalHandler getInstance() {
        return INSTANCE;
    }

    @Override
    public TaxFileMatchCalContext newParam(Map<String, Object> rawParam) {
        return new TaxFileMatchCalContext();
    }

    public Class<TaxFileMatchCalContext> paramClass() {
        return TaxFileMatchCalContext.class;
    }

    @Override
    public void prepareHead(TaxFileMatchCalContext taxFileMatchCalContext) {
        // Multi-region requests skip the app lookup, so their appId stays unset.
        if(taxFileMatchCalContext.isRegionSingle()) {
            Long country = taxFileMatchCalContext.getCountry();
            BaseResult<String> appInfo = SitDataServiceHelper.findAppInfo(country);
            if (!appInfo.isSuccess()) {
                // On failure the request is failed with the helper's message and status, and appId
                // is not set.
                taxFileMatchCalContext.requestFail(appInfo.getMessage(), appInfo.getStatus());
                return;
            } else {
                taxFileMatchCalContext.setAppId(appInfo.getData());
            }
        }
    }

    @Override
    public void prepareBody(TaxFileMatchCalContext taxFileMatchCalContext) {
        Map<Long, List<Long>> mapData = taxFileMatchCalContext.taxFileIdsMap();
        Date date = BaseDataConverter.convert(taxFileMatchCalContext.removeFixParam("date"), Date.class);
        // Start and end are both the request date. This single object is shared by every country
        // that gets no matched period.
        TaxPeriodEntity taxPeriodEntity = new TaxPeriodEntity();
        taxPeriodEntity.setStartDate(date);
        taxPeriodEntity.setEndDate(date);
        if(taxFileMatchCalContext.isCalSense()) {
            IitSitBsService sitBsService = BizServiceFactory.lookup("iitSitBsService");
            Map<Long, DynamicObject> matchPeriods = sitBsService.matchPeriods(mapData.keySet(), date);
            // Maps.asMap gives a live view over the id map's key set, and the function runs on
            // each lookup. For example, with countries {1, 2} and a match only for 1, country 1
            // gets a period built from its record and country 2 gets the one-day period.
            taxFileMatchCalContext.setTaxPeriodMap(Maps.asMap(mapData.keySet(), country -> {
                DynamicObject period = matchPeriods.get(country);
                return period == null ? taxPeriodEntity : new TaxPeriodEntity(period);
            }));
        } else {
            taxFileMatchCalContext.setTaxPeriodMap(Maps.asMap(mapData.keySet(), country -> taxPeriodEntity));
        }
    }

    @Override
    public void dealData(TaxFileMatchCalContext taxFileMatchCalContext) {

    }

    @Override
    public void recoveryFromCache(TaxFileMatchCalContext taxFileMatchCalContext, Map<String, Object> rawParam) {

    }
}
