/*
 * Defines the eight selectable color themes, each with a display label.
 */
package cn.ixtezo.anleapp.ui.theme

enum class AppTheme(val displayName: String) {
    GREEN("经典绿"),
    BLUE("海洋蓝"),
    PURPLE("优雅紫"),
    ORANGE("活力橙"),
    PINK("樱花粉"),
    RED("中国红"),
    TEAL("薄荷青"),
    INDIGO("星空靛")
}
