/*
 * Routes personal income tax file requests to the application that serves each tax region, calling
 * the service named by the region's app number followed by "TaxFileApiService" through
 * SITMServiceUtils.invokeSITService. Single-region methods look up the app with
 * SitDataServiceHelper.findAppInfo and return that lookup's failure map when it fails. Batch
 * methods group their input by region, fetch app info for every region in one call to
 * ISITBSService.getAppInfoOfRegion, call each region's service, and merge the per-item results
 * into one map with success, data and status keys. The two preview methods build a
 * FormShowParameter for the tax file form from the region's page configuration and store related
 * key info in the page cache of the new page.
 */
package kd.sit.iit.business.service;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;

import java.text.MessageFormat;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Collectors;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.resource.ResManager;
import kd.bos.dataentity.serialization.SerializationUtils;
import kd.bos.dataentity.utils.ArrayUtils;
import kd.bos.dataentity.utils.ObjectUtils;
import kd.bos.form.FormShowParameter;
import kd.bos.form.ShowType;
import kd.bos.logging.Log;
import kd.bos.logging.LogFactory;
import kd.bos.mvc.cache.PageCache;
import kd.bos.orm.query.QFilter;
import kd.bos.orm.util.CollectionUtils;
import kd.hr.hbp.business.servicehelper.HRBaseServiceHelper;
import kd.sit.iit.business.api.IitTaxFileService;
import kd.sit.iit.business.api.TaxFileMatchCalParamAdapter;
import kd.sit.iit.business.model.TaxFileMatchCalContext;
import kd.sit.iit.business.model.TaxFileMatchCalHandler;
import kd.sit.iit.business.model.TaxFileMatchCalParamConfig;
import kd.sit.sitbp.business.servicehelper.SitDataServiceHelper;
import kd.sit.sitbp.common.enums.DataEditStatusEnum;
import kd.sit.sitbp.common.model.TaxFileInfoServiceFactory;
import kd.sit.sitbp.common.util.BaseResult;
import kd.sit.sitbp.common.util.ParamAdapterFactory;
import kd.sit.sitbp.common.util.SITMServiceUtils;
import kd.sit.sitbp.common.util.datatype.BaseDataConverter;

import org.apache.commons.collections.MapUtils;

/**
 * 个税档案-服务底层接口
 *
 */
public class IitTaxFileServiceImpl implements IitTaxFileService {

    /**
     * Shared logger for the batch methods; they log whole request groups and remote results at
     * info level.
     */
    private static final Log LOGGER = LogFactory.getLog(IitTaxFileServiceImpl.class);

    /**
     * Resolves the region's app, then forwards the arguments by position, so the remote
     * findTaxFiles must take them in this same order; a failed lookup returns the BaseResult's own
     * map built with toMap(false).
     */
    @Override
    public Map<String, Object> findTaxFiles(long regionId, List<Long> taxFileIds, Set<String> props, boolean isShowStopTax, boolean useHis) {
        BaseResult<String> appRes = SitDataServiceHelper.findAppInfo(regionId);
        if (!appRes.isSuccess()) {
            return appRes.toMap(false);
        }
        String appId = appRes.getData();
        // The target service name is the app number with "TaxFileApiService" appended, and the
        // cast assumes the remote call returns a map.
        return (Map<String, Object>) SITMServiceUtils.invokeSITService(appId, appId + "TaxFileApiService", "findTaxFiles", new Object[]{taxFileIds, props, isShowStopTax, useHis});
    }

    /**
     * When the app lookup fails, this overload returns an empty map instead of an error map, so
     * the caller gets the same result as when nothing is found.
     */
    @Override
    public Map<String, Map<Long, Map<String, Object>>> findPropOfTaxFile(long regionId, Map<String, Set<Long>> idGroup, Map<String, Set<String>> propGroup) {
        BaseResult<String> appRes = SitDataServiceHelper.findAppInfo(regionId);
        if (!appRes.isSuccess()) {
            return Maps.newHashMapWithExpectedSize(0);
        }
        String appId = appRes.getData();
        return (Map<String, Map<Long, Map<String, Object>>>) SITMServiceUtils.invokeSITService(appId, appId + "TaxFileApiService", "findPropOfTaxFile", new Object[]{idGroup, propGroup});
    }

    /**
     * Same routing as findTaxFiles, passing the person id and the ids to exclude so the remote
     * service can filter that person's files.
     */
    @Override
    public Map<String, Object> findTaxFilesOfPerson(long regionId, long personId, Set<String> props, boolean isShowStopTax, Set<Long> excludeFileIds) {
        BaseResult<String> appRes = SitDataServiceHelper.findAppInfo(regionId);
        if (!appRes.isSuccess()) {
            return appRes.toMap(false);
        }
        String appId = appRes.getData();
        return (Map<String, Object>) SITMServiceUtils.invokeSITService(appId, appId + "TaxFileApiService", "findTaxFilesOfPerson", new Object[]{personId, props, isShowStopTax, excludeFileIds});
    }

    /**
     * Batch lookup across regions: params "data" is a list of maps with regionId and taxFileId,
     * and the answer is keyed by tax file id with one entry per file whose region answered.
     */
    @Override
    public Map<String, Object> findPropOfTaxFile(Map<String, Object> params) {
        /**
         * 按国家/地区分组
         */
        List<Map<String, Object>> requestData = (List<Map<String, Object>>) params.get("data");
        // Groups file ids by region; for example (1,10), (1,11), (2,20) gives {1:[10,11], 2:[20]},
        // and each region group is then served by a single remote call.
        Map<Long, List<Long>> groupByRegion = Maps.newHashMapWithExpectedSize(requestData.size());
        for (Map<String, Object> datum : requestData) {
            Long regionId = MapUtils.getLong(datum, "regionId");
            // Each list is pre-sized to the whole request, an upper bound, because one region may
            // own every entry.
            List<Long> fileIds = groupByRegion.computeIfAbsent(regionId, ky -> Lists.newArrayListWithExpectedSize(requestData.size()));
            fileIds.add(MapUtils.getLong(datum, "taxFileId"));
        }
        /**
         * 分组调用
         */
        Map<String, Object> result = new HashMap<>(8);
        Map<Long, Map<String, Object>> responseData = Maps.newHashMapWithExpectedSize(requestData.size());
        // The top-level result starts as success with status 200; a failing region does not change
        // it, and its problem shows only in the per-file entries or missing entries.
        result.put("success", Boolean.TRUE);
        result.put("data", responseData);
        result.put("status", 200);
        /**
         * 获取国家名称
         */
        HRBaseServiceHelper countryHelper = new HRBaseServiceHelper("bd_country");
        // Country names are loaded in one query for all requested regions and are used only to
        // word the message for regions with no app.
        DynamicObject[] countries = countryHelper.query("id,name", new QFilter[]{new QFilter("id", "in", groupByRegion.keySet())});
        Map<Long, String> countryNames = Maps.newHashMapWithExpectedSize(groupByRegion.size());
        if (!ArrayUtils.isEmpty(countries)) {
            for (DynamicObject country : countries) {
                countryNames.put(country.getLong("id"), country.getString("name"));
            }
        }
        /**
         * 获取应用信息
         */
        Map<Long, DynamicObject> appInfoMap = (Map<Long, DynamicObject>) SITMServiceUtils.invokeSITService("sitbs", "ISITBSService", "getAppInfoOfRegion", new Object[]{groupByRegion.keySet()});
        /**
         * 调用地区调对应服务
         */
        groupByRegion.forEach((taxRegion, value) -> {
            DynamicObject appInfo = appInfoMap.get(taxRegion);
            LOGGER.info("by tfs iit findPropOfTaxFile entry.getValue() = {}", value);
            // Every file id of an unmapped region points to the same itemMap instance, whose
            // message names the country or, if no name was found, the numeric region id.
            if (appInfo == null) {
                Map<String, Object> itemMap = Maps.newHashMapWithExpectedSize(4);
                itemMap.put("success", false);
                String countryName = countryNames.get(taxRegion);
                countryName = countryName == null ? taxRegion + "" : countryName;
                itemMap.put("message", ResManager.loadKDString("国家/地区为{0}匹配不到对应的个税应用，无法找到对应的人员个税档案。", "IitTaxFileServiceImpl_3", "sit-iit-business", new Object[]{countryName}));
                for (Long fileId : value) {
                    responseData.put(fileId, itemMap);
                }
                return;
            }
            String appId = appInfo.getString("app.number");
            // Copies the caller's params so keys other than data, such as listResult, also reach
            // the remote service, while data is replaced by this region's id list; the caller's
            // map stays unchanged.
            Map<String, Object> param = Maps.newHashMap(params);
            param.put("data", value);
            Map<String, Object> saveResult = (Map<String, Object>) SITMServiceUtils.invokeSITService(appId, appId + "TaxFileApiService", "findPropOfTaxFile", new Object[]{param});
            LOGGER.info("by tfs  iit findPropOfTaxFile saveResult = {}", saveResult);
            // A missing or non-boolean success value converts to FALSE, so such a reply counts as
            // a failure.
            boolean success = BaseDataConverter.convert(saveResult.get("success"), Boolean.class, Boolean.FALSE);
            Map<Long, Map<String, Object>> dataTemp = (Map<Long, Map<String, Object>>) saveResult.get("data");
            // If the region replies with failure or with empty data, its file ids get no entry in
            // responseData at all.
            if (success && !CollectionUtils.isEmpty(dataTemp)) {
                responseData.putAll(dataTemp);
            }
        });
        // With listResult true, the keyed map is replaced by a list of its values, dropping the
        // file id keys; the list order follows the HashMap's iteration order.
        boolean listResult = MapUtils.getBooleanValue(params, "listResult", false);
        if (listResult) {
            result.put("data", Lists.newArrayList(responseData.values()));
        }
        LOGGER.info("by tfs  iit findPropOfTaxFile result = {}", result);
        return result;
    }

    /**
     * Matches tax files for calculation; a context built from params decides whether one app call
     * suffices or the files must be split by region.
     */
    @Override
    public Map<String, Object> matchCalTaxFiles(Map<String, Object> params) {
        /**
         * 1. 获取数据适配器
         * 2. 生成上下文
         * 3. 获取应用编码 或 应用编码集合
         * 4. 选择适用的应用调用服务 或 循环应用调用服务
         * 5. 返回
         */
        BaseResult<TaxFileMatchCalParamAdapter> srcAdapterRes = ParamAdapterFactory.getBySrcType(TaxFileMatchCalParamAdapter.class, params);
        // The adapter is picked by the source type carried in params, and an adapter lookup
        // failure is returned unchanged.
        if (!srcAdapterRes.isSuccess()) {
            return srcAdapterRes.toMap(false);
        }
        // The response defaults to failure with status 400; a failing context overwrites the
        // status and message with its own.
        Map<String, Object> res = Maps.newHashMapWithExpectedSize(8);
        res.put("success", Boolean.FALSE);
        res.put("status", 400);
        // adapt turns the raw params into a context, using the config and handler singletons, that
        // carries the app id, file ids per region, tax period entities and requested props.
        TaxFileMatchCalContext periodContext = srcAdapterRes.getData().adapt(TaxFileMatchCalParamConfig.getInstance(), params, TaxFileMatchCalHandler.getInstance());
        if (!periodContext.isSuccess()) {
            res.put("status", periodContext.getStatus());
            res.put("message", periodContext.getMessage());
            return res;
        }
        Map<Long, Map<String, Object>> result;
        // All files share one region, so a single call to the context's app covers the whole
        // request.
        if (periodContext.isRegionSingle()) {
            /**
             * 请求的个税档案属于同一个区域（国家/地区）
             */
            String appId = periodContext.getAppId();
            Map<String, Object> resBatch = (Map<String, Object>) SITMServiceUtils.invokeSITService(appId, appId + "TaxFileApiService", "matchCalTaxFiles", new Object[]{periodContext.taxFileIdsWhenRegionSingle(), periodContext.taxPeriodEntityWhenRegionSingle(), periodContext.getProps()});
            result = (Map<Long, Map<String, Object>>) resBatch.get("data");
            res.put("data", result);
        } else {
            /**
             * 请求的个税档案不属于同一个区域（国家/地区）
             * 1. 按照国家/地区分组
             * 2. 批量获取应用信息，未配置应用的分组跳过
             * 3. 循环 1-每组，调用其对应的服务；2-合并结果
             */
            Map<Long, List<Long>> taxFileIdsMap = periodContext.taxFileIdsMap();
            // The region keys are converted to Long before being sent, and all regions are looked
            // up in one remote call.
            Map<Long, DynamicObject> appInfoMap = (Map<Long, DynamicObject>) SITMServiceUtils.invokeSITService("sitbs", "ISITBSService", "getAppInfoOfRegion", new Object[]{taxFileIdsMap.keySet().stream().map(ele -> BaseDataConverter.convert(ele, Long.class)).collect(Collectors.toList())});
            // A ConcurrentHashMap accepts no null keys or values, so every batch merged below must
            // contain only non-null entries.
            result = new ConcurrentHashMap<>(8);
            res.put("data", result);
            taxFileIdsMap.forEach((key, value) -> {
                DynamicObject object = appInfoMap.get(key);
                // Regions without an app are skipped: their files get no entry, and the overall
                // response still reports success.
                if (object == null) {
                    return;
                }
                String appId = object.getString("app.number");
                Map<String, Object> param = Maps.newHashMap(params);
                param.put("data", value);
                // Each region gets its own tax period entity from the context, while the props are
                // the same for every region.
                Map<String, Object> resBatch = (Map<String, Object>) SITMServiceUtils.invokeSITService(appId, appId + "TaxFileApiService", "matchCalTaxFiles", new Object[]{value, periodContext.taxPeriodEntityOf(key), periodContext.getProps()});
                Map<Long, Map<String, Object>> batch = (Map<Long, Map<String, Object>>) resBatch.get("data");
                result.putAll(batch);
            });
        }
        // In a calculation scenario, only the first entry for each boid is kept; for example, if
        // files 10 and 11 both carry boid 5, one of them is removed, and which one depends on the
        // map's iteration order.
        if (periodContext.isCalSense()) {
            // 按 人员主体 进行结果去重
            Set<Object> boIdSet = Sets.newLinkedHashSetWithExpectedSize(result.size());
            // Set.add returns false for a boid already seen, which makes removeIf drop that entry;
            // entries whose boid is null are also reduced to one.
            result.entrySet().removeIf(next -> !boIdSet.add(next.getValue().get("boid")));
        }
        res.put("success", Boolean.TRUE);
        res.put("status", 200);
        return res;
    }

    /**
     * Each element must carry a DynamicObject under "taxregion"; elements are grouped by its id,
     * and each region's group is saved through that region's app.
     */
    @Override
    public Map<String, Object> saveTaxFiles(List<Map<String, Object>> taxFileTemps, String actionWay, String action) {
        // Collectors.groupingBy throws on a null key, so every element needs a region with an id.
        Map<Long, List<Map<String, Object>>> groupByRegion = taxFileTemps.stream().collect(Collectors.groupingBy(ele -> ((DynamicObject) ele.get("taxregion")).getLong("id")));
        Map<Long, DynamicObject> appInfoMap = (Map<Long, DynamicObject>) SITMServiceUtils.invokeSITService("sitbs", "ISITBSService", "getAppInfoOfRegion", new Object[]{groupByRegion.keySet()});
        Map<String, Object> result = new HashMap<>(8);
        List<Map<String, Object>> data = Lists.newArrayListWithCapacity(taxFileTemps.size());
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        result.put("status", 200);
        // Groups are processed one after another, appending to the shared data list; output order
        // follows the group map, not the input order.
        groupByRegion.entrySet().stream().forEach(entry -> {
            Long taxRegion = entry.getKey();
            DynamicObject appInfo = appInfoMap.get(taxRegion);
            List<Map<String, Object>> value = entry.getValue();
            LOGGER.info("by tfs iit saveTaxFiles entry.getValue() = {}", value);
            // For a region with no app, the input maps themselves are marked with failmsg and
            // failreason 401 and returned in data, so the caller's objects are changed.
            if (appInfo == null) {
                String message = ResManager.loadKDString("国家/地区{0}没有配置应用信息。", "IitTaxFileServiceImpl_0", "sit-iit-business", new Object[]{taxRegion});
                for (Map<String, Object> map : value) {
                    map.put("failmsg", message);
                    map.put("failreason", 401);
                    data.add(map);
                }
                return;
            }
            String appId = appInfo.getString("app.number");
            // 调用头的参数不修改，新起一个参数Map
            Map<String, Object> param = new HashMap<>(8);
            param.put("ITCFILE_ACTIONWAY", actionWay);
            param.put("action", action);
            param.put("data", value);
            Map<String, Object> saveResult = (Map<String, Object>) SITMServiceUtils.invokeSITService(appId, appId + "TaxFileApiService", "saveTaxFile", new Object[]{param});
            LOGGER.info("by tfs  iit saveTaxFiles saveResult = {}", saveResult);
            boolean success = BaseDataConverter.convert(saveResult.get("success"), Boolean.class, Boolean.FALSE);
            List<Map<String, Object>> dataTemp = (List<Map<String, Object>>) saveResult.get("data");
            // Inputs are marked failed with the remote message only when the remote call fails and
            // returns no data; otherwise the remote per-item data is used as is, even on failure,
            // and top-level success stays TRUE, so callers must check each item.
            if (!success && CollectionUtils.isEmpty(dataTemp)) {
                String message = BaseDataConverter.toString(saveResult.get("message"));
                for (Map<String, Object> map : value) {
                    map.put("failmsg", message);
                    map.put("failreason", 401);
                    data.add(map);
                }
            } else {
                data.addAll(dataTemp);
            }
        });
        LOGGER.info("by tfs  iit saveTaxFiles result = {}", result);
        return result;
    }

    /**
     * Sync variant of the save: validation runs over the whole input first and rejects it as one
     * batch before any remote call.
     */
    @Override
    public Map<String, Object> synTaxFileData(List<Map<String, Object>> taxFileTemps, String actionWay, String action, String skipPermCheck) {
        Map<String, Object> result = new HashMap<>(8);
        // A null or empty input is answered with status 300 and the input echoed back as data.
        if(CollectionUtils.isEmpty(taxFileTemps)) {
            result.put("success", Boolean.FALSE);
            result.put("data", taxFileTemps);
            result.put("message", ResManager.loadKDString("个税档案信息缺失", "IitTaxFileServiceImpl_1", "sit-iit-business", new Object[]{}));
            result.put("status", 300);
            return result;
        }
        List<Map<String, Object>> data = Lists.newArrayListWithCapacity(taxFileTemps.size());
        result.put("success", Boolean.TRUE);
        result.put("data", data);
        result.put("status", 200);

        // One entry without a "taxfile" map or without its taxregion fails the whole call with
        // status 300, and no region is processed.
        for (Map<String, Object> info : taxFileTemps) {
            Map<String, Object> taxfile = MapUtils.getMap(info, "taxfile");
            if(CollectionUtils.isEmpty(taxfile)) {
                result.put("success", Boolean.FALSE);
                result.put("data", taxFileTemps);
                result.put("message", ResManager.loadKDString("请检查接口参数：接口参数中不能缺失档案信息", "IitTaxFileServiceImpl_2", "sit-iit-business", new Object[]{}));
                result.put("status", 300);
                return result;
            }
            if(Objects.isNull(taxfile.get("taxregion"))) {
                result.put("success", Boolean.FALSE);
                result.put("data", taxFileTemps);
                result.put("message", ResManager.loadKDString("请检查接口参数：接口参数中不能缺失个税管理属地", "IitTaxFileServiceImpl_4", "sit-iit-business", new Object[]{}));
                result.put("status", 300);
                return result;
            }

        }

        // Unlike saveTaxFiles, the region here is a Long id nested inside the "taxfile" map; a
        // value of another numeric type fails the cast.
        Map<Long, List<Map<String, Object>>> groupByRegion = taxFileTemps.stream().collect(Collectors.groupingBy(ele -> (Long) ((Map) ele.get("taxfile")).get("taxregion")));
        Map<Long, DynamicObject> appInfoMap = (Map<Long, DynamicObject>) SITMServiceUtils.invokeSITService("sitbs", "ISITBSService", "getAppInfoOfRegion", new Object[]{groupByRegion.keySet()});
        groupByRegion.forEach((taxRegion, value) -> {
            DynamicObject appInfo = appInfoMap.get(taxRegion);
            LOGGER.info("by tfs iit synTaxFileData entry.getValue() = {}", value);

            if (appInfo == null) {
                String message = ResManager.loadKDString("国家/地区{0}没有配置应用信息。", "IitTaxFileServiceImpl_0", "sit-iit-business", new Object[]{taxRegion});
                for (Map<String, Object> map : value) {
                    setResultMap(data, message, map);
                }
                return;
            }
            String appId = appInfo.getString("app.number");
            // 调用头的参数不修改，新起一个参数Map
            Map<String, Object> param = new HashMap<>(8);
            param.put("ITCFILE_ACTIONWAY", actionWay);
            param.put("action", action);
            // The permission-skip flag is forwarded under the key "skippermck".
            param.put("skippermck", skipPermCheck);
            param.put("data", value);
            Map<String, Object> saveResult = (Map<String, Object>) SITMServiceUtils.invokeSITService(appId, appId + "TaxFileApiService", "synTaxFileData", new Object[]{param});
            LOGGER.info("by tfs  iit synTaxFileData saveResult = {}", saveResult);
            boolean success = BaseDataConverter.convert(saveResult.get("success"), Boolean.class, Boolean.FALSE);
            List<Map<String, Object>> dataTemp = (List<Map<String, Object>>) saveResult.get("data");
            // Same failure rule as saveTaxFiles, but failed inputs are formatted by setResultMap
            // in the sync result layout.
            if (!success && CollectionUtils.isEmpty(dataTemp)) {
                String message = BaseDataConverter.toString(saveResult.get("message"));
                for (Map<String, Object> map : value) {
                    setResultMap(data, message, map);
                }
            } else {
                data.addAll(dataTemp);
            }
        });
        LOGGER.info("by tfs  iit synTaxFileData result = {}", result);
        return result;
    }

    /**
     * Marks an input map as failed in the sync layout and appends it to data; it changes the
     * caller's map, and sourceid is rewritten as a Long, or null if it is missing or not numeric.
     */
    private void setResultMap(List<Map<String, Object>> data, String message, Map<String, Object> map) {
        map.put("operationstatus", "0");
        map.put("sourceid", MapUtils.getLong(map, "sourceid"));
        map.put("errormsg", message);
        map.put("errorcode", "1010");
        map.put("taxfileid", null);
        data.add(map);
    }

    /**
     * Resolves the region's app and passes params to its validateSalaryTaxFileRel unchanged.
     */
    @Override
    public Map<String, Object> validateSalaryTaxFileRel(long regionId, Map<String, Object> params) {
        BaseResult<String> appRes = SitDataServiceHelper.findAppInfo(regionId);
        if (!appRes.isSuccess()) {
            return appRes.toMap(false);
        }
        String appId = appRes.getData();
        return (Map<String, Object>) SITMServiceUtils.invokeSITService(appId, appId + "TaxFileApiService", "validateSalaryTaxFileRel", new Object[]{params});
    }

    /**
     * Single-file lookup routed by region; includeStop is passed through as the third remote
     * argument.
     */
    @Override
    public Map<String, Object> findTaxFile(long regionId, long taxFileId, Set<String> props, boolean includeStop) {
        BaseResult<String> appRes = SitDataServiceHelper.findAppInfo(regionId);
        if (!appRes.isSuccess()) {
            return appRes.toMap(false);
        }
        String appId = appRes.getData();
        return (Map<String, Object>) SITMServiceUtils.invokeSITService(appId, appId + "TaxFileApiService", "findTaxFile", new Object[]{taxFileId, props, includeStop});
    }

    /**
     * Builds the parameters for opening one tax file in a new main tab, optionally merging key
     * info from a reference file while editing.
     */
    @Override
    public Map<String, Object> taxFilePreviewFormParameter(long regionId, long taxFileId, int editStatus, long referFileId, String parentPageId) {

        BaseResult<String> appRes = SitDataServiceHelper.findAppInfo(regionId);
        if (!appRes.isSuccess()) {
            return appRes.toMap(false);
        }
        String appId = appRes.getData();
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(2);
        params.put("taxregionid", regionId);
        // The page configuration is requested for this region with business type "10".
        params.put("businesstype", "10");
        Map<String, Object> pageConfigInfo = (Map<String, Object>) SITMServiceUtils.invokeSITService("sitbs", "ISITBSService",
            "getPageCfgMapByTaxRegionId", new Object[]{params});
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        result.put("success", Boolean.FALSE);
        // There are two failure replies: no configuration at all gives a fixed localized message,
        // and a configuration without cfgid gives its own resultMsg.
        if (CollectionUtils.isEmpty(pageConfigInfo)) {
            result.put("message", ResManager.loadKDString("没有可用的多视图方案，请检查多视图配置",
                "BaseTaxFileInfoService_0",
                "sit-itc-business", new Object[0]));
            return result;
        }


        if (ObjectUtils.isEmpty(pageConfigInfo.get("cfgid"))) {
            result.put("message", pageConfigInfo.get("resultMsg"));
            return result;
        }
        String entityName = appId + "_taxfile";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        // The file is loaded from the app-specific entity "<appId>_taxfile" and used directly
        // afterwards, so the id must exist.
        DynamicObject taxFile = serviceHelper
            .loadSingle(taxFileId);
        // The requested edit status is kept so the form receives both the requested value and the
        // value actually used.
        int editStatusOld = editStatus;
        String status = taxFile.getString("status");
        if ("B".equals(status) || "E".equals(status)) {
            //状态为 B 或 E 的档案一律只读
            editStatus = DataEditStatusEnum.READ_ONLY.getCode();
        }
        // Loads the target file's key info starting from an empty relateIds map; the reply holds a
        // "relateIds" entry and entries whose keys end in ".editStatus".
        Map<String, Object> relateFileKeyInfo = (Map<String, Object>) SITMServiceUtils.invokeSITService(appId,
            appId + "TaxFileApiService", "loadTaxFileKeyInfo",
            new Object[]{Maps.newHashMapWithExpectedSize(16), taxFile, editStatus});
        // In write mode with a reference file, the target's relateIds seed the reference load and
        // are replaced by the reference's result; ".editStatus" keys take the reference's values,
        // and other keys are added only where missing. For example, a.editStatus 1→2, b stays x,
        // and c=z is added.
        if (editStatus == DataEditStatusEnum.WRITE.getCode() && referFileId != 0) {
            DynamicObject referTaxFile = serviceHelper
                .loadSingle(referFileId);
            Map<String, Object> relateIds = (Map<String, Object>) relateFileKeyInfo.remove("relateIds");
            Map<String, Object> referFileKeyInfo = (Map<String, Object>) SITMServiceUtils.invokeSITService(appId,
                appId + "TaxFileApiService", "loadTaxFileKeyInfo",
                new Object[]{relateIds, referTaxFile, editStatus});
            relateFileKeyInfo.put("relateIds", referFileKeyInfo.remove("relateIds"));
            for (Map.Entry<String, Object> entry : referFileKeyInfo.entrySet()) {
                if (entry.getKey().endsWith(".editStatus")) {
                    relateFileKeyInfo.put(entry.getKey(), entry.getValue());
                } else {
                    relateFileKeyInfo.putIfAbsent(entry.getKey(), entry.getValue());
                }
            }
        }
        long fileVId = taxFile.getLong("id");
        long taxFileBoid = taxFile.getLong("boid");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId(String.valueOf(pageConfigInfo.get("formid")));
        // The page id is the parent page id plus the file version id, e.g. "p1" and 123 give
        // "p1123"; opening the same file from the same parent yields the same page id and cache.
        formShowParameter.setPageId(parentPageId + fileVId);
        formShowParameter.setCustomParam("editStatusOld", editStatusOld);
        formShowParameter.setCustomParam("editStatus", editStatus);
        // isOnlyView is set for read-only mode, including when the status B or E forced it.
        if (DataEditStatusEnum.READ_ONLY.getCode() == editStatus) {
            formShowParameter.setCustomParam("isOnlyView", "true");
        }
        formShowParameter.setCustomParam("appId", appId);
        formShowParameter.setAppId(appId);
        formShowParameter.setCustomParam("cfgid", pageConfigInfo.get("cfgid"));
        formShowParameter.setCustomParam("taxfileid", fileVId);
        // taxfileid carries the version id, while taxfileboid and mainDataId carry the file's
        // boid.
        formShowParameter.setCustomParam("taxfileboid", taxFileBoid);
        formShowParameter.setCustomParam("personid", taxFile.getString("person.id"));
        formShowParameter.setCustomParam("mainDataId", taxFileBoid);
        formShowParameter.setCustomParam("mainEntityNumber", "itc_taxfile");
        formShowParameter.setCustomParam("mainStatus", status); //档案状态
        String personName = taxFile.getString("person.name");
        formShowParameter.setCustomParam("name", personName);
        formShowParameter.setCaption(MessageFormat
            .format(ResManager.loadKDString("人员个税档案 - {0}",
                "BaseTaxFileInfoService_2",
                "sit-iit-business", new Object[0]), personName));
        // The parameter is decorated first, then the key info is stored as JSON under
        // "relateFileKeyInfo" in the page cache of the new page's id.
        TaxFileInfoServiceFactory.decorateFormShowParameter(formShowParameter, taxFile, relateFileKeyInfo);
        new PageCache(formShowParameter.getPageId())
            .put("relateFileKeyInfo", SerializationUtils.toJsonString(relateFileKeyInfo));
        result.put("data", formShowParameter);
        result.put("success", Boolean.TRUE);

        return result;
    }

    /**
     * 根据个税基础数据视图生成个税档案小卡片表单
     *
     * @param regionId       国家和地区
     * @param taxFileId      来源档案ID
     * @param editStatus     编辑状态
     * @param taxDataBasicId 目标档案个税基础数据视图id
     * @param parentPageId   父pageId
     */
    @Override
    public Map<String, Object> taxFilePreviewFormParameterByVid(long regionId, long taxFileId, int editStatus, long taxDataBasicId, String parentPageId) {

        // Same preview flow, but the related record ids come from a tax basic data view instead of
        // a reference file; the file's status does not force read-only here, and no editStatusOld,
        // boid or form app id is set.
        BaseResult<String> appRes = SitDataServiceHelper.findAppInfo(regionId);
        if (!appRes.isSuccess()) {
            return appRes.toMap(false);
        }
        String appId = appRes.getData();
        Map<String, Object> params = Maps.newHashMapWithExpectedSize(2);
        params.put("taxregionid", regionId);
        params.put("businesstype", "10");
        Map<String, Object> pageConfigInfo = (Map<String, Object>) SITMServiceUtils.invokeSITService("sitbs", "ISITBSService",
            "getPageCfgMapByTaxRegionId", new Object[]{params});
        Map<String, Object> result = Maps.newHashMapWithExpectedSize(2);
        result.put("success", Boolean.FALSE);
        if (CollectionUtils.isEmpty(pageConfigInfo)) {
            result.put("message", ResManager.loadKDString("没有可用的多视图方案，请检查多视图配置",
                "BaseTaxFileInfoService_0",
                "sit-itc-business", new Object[0]));
            return result;
        }


        if (ObjectUtils.isEmpty(pageConfigInfo.get("cfgid"))) {
            result.put("message", pageConfigInfo.get("resultMsg"));
            return result;
        }
        String entityName = appId + "_taxfile";
        HRBaseServiceHelper serviceHelper = new HRBaseServiceHelper(entityName);
        DynamicObject taxFile = serviceHelper
            .loadSingle(taxFileId);

        // The helper is switched to the itc_taxdatabasic entity to load the view record that names
        // the related records.
        serviceHelper = new HRBaseServiceHelper("itc_taxdatabasic");
        DynamicObject basicDy = serviceHelper.loadSingle(taxDataBasicId);
        HashMap<Object, Object> relateIds = Maps.newHashMapWithExpectedSize(16);

        setRelateIds(basicDy, relateIds);
        // Key info is loaded by the view's related ids through loadTaxFileKeyInfoByVid with the
        // requested edit status.
        Map<String, Object> relateFileKeyInfo = (Map<String, Object>) SITMServiceUtils.invokeSITService(appId,
            appId + "TaxFileApiService", "loadTaxFileKeyInfoByVid",
            new Object[]{relateIds, taxFile, editStatus});

        long fileVId = taxFile.getLong("id");
        FormShowParameter formShowParameter = new FormShowParameter();
        formShowParameter.getOpenStyle().setShowType(ShowType.MainNewTabPage);
        formShowParameter.setFormId(String.valueOf(pageConfigInfo.get("formid")));
        formShowParameter.setPageId(parentPageId + fileVId);

        formShowParameter.setCustomParam("editStatus", editStatus);

        if (DataEditStatusEnum.READ_ONLY.getCode() == editStatus) {
            formShowParameter.setCustomParam("isOnlyView", "true");
        }
        formShowParameter.setCustomParam("appId", appId);
        formShowParameter.setCustomParam("cfgid", pageConfigInfo.get("cfgid"));
        formShowParameter.setCustomParam("taxfileid", fileVId);
        formShowParameter.setCustomParam("personid", taxFile.getString("person.id"));
        // The view id is passed on so the form receives the same view id that was used to load the
        // key info.
        formShowParameter.setCustomParam("taxDataBasicId", taxDataBasicId);

        String personName = taxFile.getString("person.name");
        formShowParameter.setCustomParam("name", personName);
        formShowParameter.setCaption(MessageFormat
            .format(ResManager.loadKDString("人员个税档案 - {0}",
                "BaseTaxFileInfoService_2",
                "sit-iit-business", new Object[0]), personName));
        TaxFileInfoServiceFactory.decorateFormShowParameter(formShowParameter, taxFile, relateFileKeyInfo);
        new PageCache(formShowParameter.getPageId())
            .put("relateFileKeyInfo", SerializationUtils.toJsonString(relateFileKeyInfo));
        result.put("data", formShowParameter);
        result.put("success", Boolean.TRUE);

        return result;
    }

    /**
     * Fills relateIds with eight entity-number keys, each mapped to the id of the matching record
     * referenced by the basic data view; iit_person comes from the taxperson reference.
     */
    private void setRelateIds(DynamicObject basicDy, HashMap<Object, Object> relateIds) {
        relateIds.put("itc_taxfile", basicDy.getLong("taxfile.id")); //个税档案
        relateIds.put("itc_taxcontact", basicDy.getLong("taxcontact.id"));
        relateIds.put("itc_employment", basicDy.getLong("employment.id"));
        relateIds.put("itc_bankcard", basicDy.getLong("bankcard.id"));
        relateIds.put("itc_investor", basicDy.getLong("investor.id"));
        relateIds.put("itc_overseasperson", basicDy.getLong("overseasperson.id"));
        relateIds.put("itc_specialinfo", basicDy.getLong("specialinfo.id"));
        relateIds.put("iit_person", basicDy.getLong("taxperson.id"));
    }

}
