package com.norretix.seato.config

/**
 * 本地保存数据的键
 */
object PreferenceKeys {
    // 登录信息（LoginEntity 的 json），启动时由 AppManager 读回
    const val loginEntity = "login_entity"
    // 附近的港口
    const val nearByPort = "near_by_port"
    // 选择的港口
    const val selectedPorts = "selected_ports"
    // 是否自动选择附近的港口
    const val autoSelect = "auto_select"
}
