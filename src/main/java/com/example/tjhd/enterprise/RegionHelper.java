package com.example.tjhd.enterprise;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/*
 * 功能：大区（华北、华东、华南、华中、西南、西北、东北）与省份的对应
 * */
public class RegionHelper {
    private static final List<List<String>> REGIONS = Arrays.asList(
            Arrays.asList("北京", "天津", "河北", "山西", "内蒙古"),
            Arrays.asList("上海", "江苏", "浙江", "安徽", "福建", "江西", "山东", "台湾"),
            Arrays.asList("广东", "广西", "海南", "香港", "澳门"),
            Arrays.asList("河南", "湖北", "湖南"),
            Arrays.asList("重庆", "四川", "贵州", "云南", "西藏"),
            Arrays.asList("陕西", "甘肃", "青海", "宁夏", "新疆"),
            Arrays.asList("辽宁", "吉林", "黑龙江"));

    /**
     * content is "省-市" or a province; the result is every province of its region, empty for ""
     * or a province not in the table.
     */
    public static List<String> getRegionProvinces(String content) {
        String province = content.split("-")[0];
        for (List<String> region : REGIONS) {
            if (region.contains(province)) {
                return new ArrayList<>(region);
            }
        }
        return new ArrayList<>();
    }
}
