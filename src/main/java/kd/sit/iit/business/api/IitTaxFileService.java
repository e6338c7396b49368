package kd.sit.iit.business.api;

import java.util.List;
import java.util.Map;
import java.util.Set;

import kd.sit.sitbp.common.api.BizService;

public interface IitTaxFileService extends BizService {
    /**
     * The name this service reports. The handler looks services up by such strings, so keep the
     * value unchanged.
     */
    @Override
    default String name() {
        return "iitTaxFileService";
    }

    /**
     * 同步纳税档案数据，skipPermCheck默认为"0"
     */
    default Map<String, Object> synTaxFileData(List<Map<String, Object>> taxFileTemps, String actionWay, String action){
        return synTaxFileData(taxFileTemps,actionWay,action,"0");
    }

    /**
     * Implementations provide only this overload. The three-argument form always passes "0" as
     * skipPermCheck.
     */
    Map<String, Object> synTaxFileData(List<Map<String, Object>> taxFileTemps, String actionWay, String action, String skipPermCheck);

    /**
     * Takes the same taxFileTemps, actionWay and action shape as synTaxFileData, but has no
     * skipPermCheck.
     */
    Map<String, Object> saveTaxFiles(List<Map<String, Object>> taxFileTemps, String actionWay, String action);

    /**
     * 按国家/地区和档案id查找纳税档案
     * @param regionId 国家/地区id
     * @param taxFileId 档案id
     * @param props 查询字段
     */
    Map<String,Object> findTaxFile(long regionId, long taxFileId, Set<String> props,boolean includeStop);
    /**
     * @param regionId 国家/地区id
     */
    Map<String,Object> findTaxFiles(long regionId, List<Long> taxFileIds, Set<String> props, boolean isShowStopTax,boolean useHis);

    /**
     * Typed overload. The other findPropOfTaxFile takes all of its inputs in one parameter map.
     */
    Map<String,Map<Long,Map<String,Object>>> findPropOfTaxFile(long regionId, Map<String, Set<Long>> idGroup, Map<String, Set<String>> propGroup);

    Map<String, Object> matchCalTaxFiles(Map<String, Object> allParam);

    Map<String, Object> findPropOfTaxFile(Map<String, Object> paramMap);

    Map<String, Object> findTaxFilesOfPerson(long regionId, long personId, Set<String> props, boolean isShowStopTax, Set<Long> excludeFileIds);

    Map<String, Object> validateSalaryTaxFileRel(long regionId, Map<String, Object> paramMap);

    Map<String, Object> taxFilePreviewFormParameter(long regionId, long taxFileId, int editStatus, long referFileId, String parentPageId);

    /**
     * Takes the same parameters as taxFilePreviewFormParameter, except that the fourth is the id of
     * a basic-data view in place of a reference file id.
     */
    Map<String, Object> taxFilePreviewFormParameterByVid(long regionId, long taxFileId, int editStatus, long taxDataBasicId, String parentPageId);
}
