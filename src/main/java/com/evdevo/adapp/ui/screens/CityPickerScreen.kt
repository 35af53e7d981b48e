/*
 * Shows a searchable list of regions, grouped under their initial letters, and hands the tapped
 * region's name back to the previous screen. Typing into the search field updates query, which
 * recomputes the filtered list, which in turn recomputes the initial-to-regions map. The lazy list
 * renders that map as a header row followed by its regions. The back arrow, the system back action
 * and every region tap pass through one shared debounce gate, so they share a single 400 ms
 * window. A selection writes the name under the key "city" into the previous back-stack entry's
 * saved state and then pops this screen.
 */
package com.evdevo.adapp.ui.screens

import android.widget.Toast
import androidx.activity.compose.BackHandler
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.BasicTextField
import androidx.compose.material3.LocalTextStyle
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import androidx.navigation.NavController
import com.evdevo.adapp.ui.theme.accentSoft
import com.evdevo.adapp.ui.theme.cardBorder
import com.evdevo.adapp.ui.theme.cardSurface
import com.evdevo.adapp.ui.theme.pageBackground
import com.evdevo.adapp.ui.theme.primary
import com.evdevo.adapp.ui.theme.textPrimary
import com.evdevo.adapp.ui.theme.textSecondary

/**
 * Source list of regions, each with a display name and an uppercase Latin initial. The initial
 * decides which header group a region falls under, and the order here decides the order inside
 * each group. Names are also used as lazy-list keys below, so each name must appear only once.
 * Adding a region needs only a new entry here with its initial.
 */
private val REGIONS: List<Region> = listOf(
    Region("北京市", "B"), Region("天津市", "T"), Region("石家庄市", "S"),
    Region("唐山市", "T"), Region("秦皇岛市", "Q"), Region("邯郸市", "H"),
    Region("邢台市", "X"), Region("保定市", "B"), Region("张家口市", "Z"),
    Region("承德市", "C"), Region("沧州市", "C"), Region("廊坊市", "L"),
    Region("衡水市", "H"), Region("太原市", "T"), Region("大同市", "D"),
    Region("阳泉市", "Y"), Region("长治市", "C"), Region("晋城市", "J"),
    Region("朔州市", "S"), Region("晋中市", "J"), Region("运城市", "Y"),
    Region("忻州市", "X"), Region("临汾市", "L"), Region("吕梁市", "L"),
    Region("呼和浩特市", "H"), Region("包头市", "B"), Region("乌海市", "W"),
    Region("赤峰市", "C"), Region("通辽市", "T"), Region("鄂尔多斯市", "E"),
    Region("呼伦贝尔市", "H"), Region("巴彦淖尔市", "B"), Region("乌兰察布市", "W"),
    Region("兴安盟", "X"), Region("锡林郭勒盟", "X"), Region("阿拉善盟", "A"),
    Region("沈阳市", "S"), Region("大连市", "D"), Region("鞍山市", "A"),
    Region("抚顺市", "F"), Region("本溪市", "B"), Region("丹东市", "D"),
    Region("锦州市", "J"), Region("营口市", "Y"), Region("阜新市", "F"),
    Region("辽阳市", "L"), Region("盘锦市", "P"), Region("铁岭市", "T"),
    Region("朝阳市", "C"), Region("葫芦岛市", "H"), Region("长春市", "C"),
    Region("吉林市", "J"), Region("四平市", "S"), Region("辽源市", "L"),
    Region("通化市", "T"), Region("白山市", "B"), Region("松原市", "S"),
    Region("白城市", "B"), Region("延边朝鲜族自治州", "Y"), Region("哈尔滨市", "H"),
    Region("齐齐哈尔市", "Q"), Region("鸡西市", "J"), Region("鹤岗市", "H"),
    Region("双鸭山市", "S"), Region("大庆市", "D"), Region("伊春市", "Y"),
    Region("佳木斯市", "J"), Region("七台河市", "Q"), Region("牡丹江市", "M"),
    Region("黑河市", "H"), Region("绥化市", "S"), Region("大兴安岭地区", "D"),
    Region("上海市", "S"), Region("南京市", "N"), Region("无锡市", "W"),
    Region("徐州市", "X"), Region("常州市", "C"), Region("苏州市", "S"),
    Region("南通市", "N"), Region("连云港市", "L"), Region("淮安市", "H"),
    Region("盐城市", "Y"), Region("扬州市", "Y"), Region("镇江市", "Z"),
    Region("泰州市", "T"), Region("宿迁市", "S"), Region("杭州市", "H"),
    Region("宁波市", "N"), Region("温州市", "W"), Region("嘉兴市", "J"),
    Region("湖州市", "H"), Region("绍兴市", "S"), Region("金华市", "J"),
    Region("衢州市", "Q"), Region("舟山市", "Z"), Region("台州市", "T"),
    Region("丽水市", "L"), Region("合肥市", "H"), Region("芜湖市", "W"),
    Region("蚌埠市", "B"), Region("淮南市", "H"), Region("马鞍山市", "M"),
    Region("淮北市", "H"), Region("铜陵市", "T"), Region("安庆市", "A"),
    Region("黄山市", "H"), Region("滁州市", "C"), Region("阜阳市", "F"),
    Region("宿州市", "S"), Region("六安市", "L"), Region("亳州市", "B"),
    Region("池州市", "C"), Region("宣城市", "X"), Region("福州市", "F"),
    Region("厦门市", "X"), Region("莆田市", "P"), Region("三明市", "S"),
    Region("泉州市", "Q"), Region("漳州市", "Z"), Region("南平市", "N"),
    Region("龙岩市", "L"), Region("宁德市", "N"), Region("南昌市", "N"),
    Region("景德镇市", "J"), Region("萍乡市", "P"), Region("九江市", "J"),
    Region("新余市", "X"), Region("鹰潭市", "Y"), Region("赣州市", "G"),
    Region("吉安市", "J"), Region("宜春市", "Y"), Region("抚州市", "F"),
    Region("上饶市", "S"), Region("济南市", "J"), Region("青岛市", "Q"),
    Region("淄博市", "Z"), Region("枣庄市", "Z"), Region("东营市", "D"),
    Region("烟台市", "Y"), Region("潍坊市", "W"), Region("济宁市", "J"),
    Region("泰安市", "T"), Region("威海市", "W"), Region("日照市", "R"),
    Region("临沂市", "L"), Region("德州市", "D"), Region("聊城市", "L"),
    Region("滨州市", "B"), Region("菏泽市", "H"), Region("郑州市", "Z"),
    Region("开封市", "K"), Region("洛阳市", "L"), Region("平顶山市", "P"),
    Region("安阳市", "A"), Region("鹤壁市", "H"), Region("新乡市", "X"),
    Region("焦作市", "J"), Region("濮阳市", "P"), Region("许昌市", "X"),
    Region("漯河市", "L"), Region("三门峡市", "S"), Region("南阳市", "N"),
    Region("商丘市", "S"), Region("信阳市", "X"), Region("周口市", "Z"),
    Region("驻马店市", "Z"), Region("济源市", "J"), Region("武汉市", "W"),
    Region("黄石市", "H"), Region("十堰市", "S"), Region("宜昌市", "Y"),
    Region("襄阳市", "X"), Region("鄂州市", "E"), Region("荆门市", "J"),
    Region("孝感市", "X"), Region("荆州市", "J"), Region("黄冈市", "H"),
    Region("咸宁市", "X"), Region("随州市", "S"), Region("恩施土家族苗族自治州", "E"),
    Region("仙桃市", "X"), Region("潜江市", "Q"), Region("天门市", "T"),
    Region("神农架林区", "S"), Region("长沙市", "C"), Region("株洲市", "Z"),
    Region("湘潭市", "X"), Region("衡阳市", "H"), Region("邵阳市", "S"),
    Region("岳阳市", "Y"), Region("常德市", "C"), Region("张家界市", "Z"),
    Region("益阳市", "Y"), Region("郴州市", "C"), Region("永州市", "Y"),
    Region("怀化市", "H"), Region("娄底市", "L"), Region("湘西土家族苗族自治州", "X"),
    Region("广州市", "G"), Region("韶关市", "S"), Region("深圳市", "S"),
    Region("珠海市", "Z"), Region("汕头市", "S"), Region("佛山市", "F"),
    Region("江门市", "J"), Region("湛江市", "Z"), Region("茂名市", "M"),
    Region("肇庆市", "Z"), Region("惠州市", "H"), Region("梅州市", "M"),
    Region("汕尾市", "S"), Region("河源市", "H"), Region("阳江市", "Y"),
    Region("清远市", "Q"), Region("东莞市", "D"), Region("中山市", "Z"),
    Region("潮州市", "C"), Region("揭阳市", "J"), Region("云浮市", "Y"),
    Region("南宁市", "N"), Region("柳州市", "L"), Region("桂林市", "G"),
    Region("梧州市", "W"), Region("北海市", "B"), Region("防城港市", "F"),
    Region("钦州市", "Q"), Region("贵港市", "G"), Region("玉林市", "Y"),
    Region("百色市", "B"), Region("贺州市", "H"), Region("河池市", "H"),
    Region("来宾市", "L"), Region("崇左市", "C"), Region("海口市", "H"),
    Region("三亚市", "S"), Region("三沙市", "S"), Region("儋州市", "D"),
    Region("重庆市", "C"), Region("成都市", "C"), Region("自贡市", "Z"),
    Region("攀枝花市", "P"), Region("泸州市", "L"), Region("德阳市", "D"),
    Region("绵阳市", "M"), Region("广元市", "G"), Region("遂宁市", "S"),
    Region("内江市", "N"), Region("乐山市", "L"), Region("南充市", "N"),
    Region("眉山市", "M"), Region("宜宾市", "Y"), Region("广安市", "G"),
    Region("达州市", "D"), Region("雅安市", "Y"), Region("巴中市", "B"),
    Region("资阳市", "Z"), Region("阿坝藏族羌族自治州", "A"), Region("甘孜藏族自治州", "G"),
    Region("凉山彝族自治州", "L"), Region("贵阳市", "G"), Region("六盘水市", "L"),
    Region("遵义市", "Z"), Region("安顺市", "A"), Region("毕节市", "B"),
    Region("铜仁市", "T"), Region("黔西南布依族苗族自治州", "Q"), Region("黔东南苗族侗族自治州", "Q"),
    Region("黔南布依族苗族自治州", "Q"), Region("昆明市", "K"), Region("曲靖市", "Q"),
    Region("玉溪市", "Y"), Region("保山市", "B"), Region("昭通市", "Z"),
    Region("丽江市", "L"), Region("普洱市", "P"), Region("临沧市", "L"),
    Region("楚雄彝族自治州", "C"), Region("红河哈尼族彝族自治州", "H"), Region("文山壮族苗族自治州", "W"),
    Region("西双版纳傣族自治州", "X"), Region("大理白族自治州", "D"), Region("德宏傣族景颇族自治州", "D"),
    Region("怒江傈僳族自治州", "N"), Region("迪庆藏族自治州", "D"), Region("拉萨市", "L"),
    Region("日喀则市", "R"), Region("昌都市", "C"), Region("林芝市", "L"),
    Region("山南市", "S"), Region("那曲市", "N"), Region("阿里地区", "A"),
    Region("西安市", "X"), Region("铜川市", "T"), Region("宝鸡市", "B"),
    Region("咸阳市", "X"), Region("渭南市", "W"), Region("延安市", "Y"),
    Region("汉中市", "H"), Region("榆林市", "Y"), Region("安康市", "A"),
    Region("商洛市", "S"), Region("兰州市", "L"), Region("嘉峪关市", "J"),
    Region("金昌市", "J"), Region("白银市", "B"), Region("天水市", "T"),
    Region("武威市", "W"), Region("张掖市", "Z"), Region("平凉市", "P"),
    Region("酒泉市", "J"), Region("庆阳市", "Q"), Region("定西市", "D"),
    Region("陇南市", "L"), Region("临夏回族自治州", "L"), Region("甘南藏族自治州", "G"),
    Region("西宁市", "X"), Region("海东市", "H"), Region("海北藏族自治州", "H"),
    Region("黄南藏族自治州", "H"), Region("海南藏族自治州", "H"), Region("果洛藏族自治州", "G"),
    Region("玉树藏族自治州", "Y"), Region("海西蒙古族藏族自治州", "H"), Region("银川市", "Y"),
    Region("石嘴山市", "S"), Region("吴忠市", "W"), Region("固原市", "G"),
    Region("中卫市", "Z"), Region("乌鲁木齐市", "W"), Region("克拉玛依市", "K"),
    Region("吐鲁番市", "T"), Region("哈密市", "H"), Region("昌吉回族自治州", "C"),
    Region("博尔塔拉蒙古自治州", "B"), Region("巴音郭楞蒙古自治州", "B"), Region("阿克苏地区", "A"),
    Region("克孜勒苏柯尔克孜自治州", "K"), Region("喀什地区", "K"), Region("和田地区", "H"),
    Region("伊犁哈萨克自治州", "Y"), Region("塔城地区", "T"), Region("阿勒泰地区", "A"),
    Region("台北市", "T"), Region("高雄市", "G"), Region("台中市", "T"),
    Region("台南市", "T"), Region("新北市", "X"), Region("桃园市", "T"),
    Region("基隆市", "J"), Region("新竹市", "X"), Region("嘉义市", "J"),
    Region("香港特别行政区", "X"), Region("澳门特别行政区", "A"),
)

/**
 * 地区选择。本地列表即时搜索，按首字母分组显示。
 */
@Composable
fun CityPickerScreen(navController: NavController) {
    // Captured during composition for the Toast shown on selection, because the click lambda
    // cannot read composition locals itself.
    val context = LocalContext.current
    // Raw search text, kept as typed so the field shows it unchanged; trimming happens only when
    // filtering.
    var query by remember { mutableStateOf("") }
    // Time of the last accepted click in epoch milliseconds; starting at 0 lets the very first
    // click pass the 400 ms check.
    var lastClickTime by remember { mutableStateOf(0L) }
    // 400ms 内的重复点击被忽略
    val debounce: (() -> Unit) -> Unit = remember {
        { action ->
            val now = System.currentTimeMillis()
            // The lambda is remembered once, yet it sees fresh values because it reads and writes
            // lastClickTime through the same remembered MutableState. Example: a click at t=1000
            // runs and stores 1000. One at 1300 gives 300 < 400 and is dropped without moving the
            // stored time. One at 1400 gives exactly 400 and runs. Because rejected clicks leave
            // the timestamp alone, rapid tapping still lets one click through every 400 ms.
            if (now - lastClickTime >= 400L) {
                lastClickTime = now
                // The same gate guards back navigation and region selection, so a back press
                // within 400 ms of choosing a region is ignored, and vice versa.
                action()
            }
        }
    }
    // Recomputed only when query changes. A blank query, including one of only spaces, returns
    // REGIONS itself. Otherwise the trimmed text is matched as a plain substring of the Chinese
    // names, so typing a Latin initial matches nothing here.
    val list =
        remember(query) {
            if (query.isBlank()) REGIONS
            else {
                // Only leading and trailing whitespace is removed; inner spaces stay part of the
                // search text and would have to appear in the name.
                val q = query.trim()
                // A region matches if its full name contains the text, or if the name with its
                // administrative suffixes removed contains it. Removals run in the order written:
                // longer ethnic-autonomy suffixes come before the bare 自治州 and 自治区 forms, so a
                // whole suffix is cut at once rather than leaving its ethnic part behind.
                // Reordering them changes what remains. Example: 延边朝鲜族自治州 loses 朝鲜族自治州 and is
                // tested as 延边.
                REGIONS.filter { r ->
                    r.name.contains(q) ||
                            r.name.replace("市", "").replace("省", "")
                                .replace("壮族苗族自治州", "")
                                .replace("哈尼族彝族自治州", "")
                                .replace("傣族景颇族自治州", "")
                                .replace("土家族苗族自治州", "")
                                .replace("藏族羌族自治州", "")
                                .replace("布依族苗族自治州", "")
                                .replace("苗族侗族自治州", "")
                                .replace("柯尔克孜自治州", "")
                                .replace("朝鲜族自治州", "")
                                .replace("蒙古族藏族自治州", "")
                                .replace("回族自治州", "")
                                .replace("彝族自治州", "")
                                .replace("藏族自治州", "")
                                .replace("傣族自治州", "")
                                .replace("傈僳族自治州", "")
                                .replace("蒙古自治州", "")
                                .replace("自治州", "")
                                .replace("维吾尔自治区", "")
                                .replace("回族自治区", "")
                                .replace("壮族自治区", "")
                                .replace("自治区", "")
                                .replace("特别行政区", "")
                                .replace("林区", "")
                                .replace("盟", "")
                                .replace("地区", "")
                                .contains(q)
                }
            }
        }
    // groupBy keeps REGIONS order inside each group, and toSortedMap orders the groups by initial
    // in string order, so headers run A to Z. Initials with no matching region are absent, and an
    // empty filter result gives an empty map and an empty list.
    val map = remember(list) { list.groupBy { it.initial }.toSortedMap() }
    // Remembered per NavController, so BackHandler and the arrow share one stable lambda that
    // routes back navigation through the same debounce gate as region taps.
    val onBack = remember(navController) { { debounce {
            navController.popBackStack()
        } } }

    // Intercepts the system back action while this screen is composed, so it is debounced like the
    // on-screen arrow.
    BackHandler(onBack = onBack)

    Column(modifier = Modifier.fillMaxSize().background(pageBackground)) {
        Row(
            modifier =
                Modifier.fillMaxWidth()
                    .statusBarsPadding()
                    .padding(horizontal = 4.dp, vertical = 8.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text(
                text = "‹",
                color = textPrimary,
                fontSize = 32.sp,
                modifier = Modifier.size(42.dp).clickable(onClick = onBack),
                textAlign = TextAlign.Center,
            )
            Text(
                text = "选择地区",
                modifier = Modifier.weight(1f),
                color = textPrimary,
                fontWeight = FontWeight.Bold,
                fontSize = 18.sp,
                textAlign = TextAlign.Center,
            )
            // Matches the 42 dp of the back arrow, so the weighted title is centred across the
            // full row width.
            Spacer(Modifier.width(42.dp))
        }
        // 搜索框
        Row(
            modifier =
                Modifier.fillMaxWidth()
                    .padding(horizontal = 16.dp, vertical = 8.dp)
                    .clip(RoundedCornerShape(12.dp))
                    .background(cardSurface)
                    .border(1.dp, cardBorder, RoundedCornerShape(12.dp))
                    .padding(horizontal = 12.dp),
            verticalAlignment = Alignment.CenterVertically,
        ) {
            Text("🔍", color = textSecondary, fontSize = 15.sp)
            Spacer(Modifier.width(8.dp))
            // decorationBox draws the hint before inner(), so the hint sits beneath the cursor and
            // disappears once query is non-empty.
            BasicTextField(
                value = query,
                onValueChange = { query = it },
                modifier = Modifier.weight(1f).padding(vertical = 10.dp),
                singleLine = true,
                textStyle =
                    LocalTextStyle.current.copy(
                        color = textPrimary,
                        fontSize = 15.sp
                    ),
                decorationBox = { inner ->
                    if (query.isEmpty()) {
                        Text("搜索地区（如：北京）", color = textSecondary, fontSize = 15.sp)
                    }
                    inner()
                },
            )
            // The clear control exists only while there is text. Tapping it resets query, which
            // makes the filter return the full list again.
            if (query.isNotEmpty()) {
                Text(
                    "×",
                    color = textSecondary,
                    fontSize = 18.sp,
                    modifier = Modifier.size(24.dp).clickable { query = "" },
                    textAlign = TextAlign.Center,
                )
            }
        }

        // weight(1f) gives the list the height left under the header and search rows, so the list
        // scrolls instead of pushing those rows off screen.
        LazyColumn(
            modifier = Modifier.fillMaxWidth().weight(1f),
            contentPadding = PaddingValues(bottom = 24.dp),
        ) {
            // Iterates the sorted map, so each initial emits one header item followed by its
            // regions.
            for ((initial, items) in map) {
                // Header keys carry a head_ prefix so they stay apart from region keys, which are
                // the bare names.
                item(key = "head_$initial") {
                    Text(
                        text = initial,
                        modifier =
                            Modifier.fillMaxWidth()
                                .background(accentSoft.copy(alpha = 0.5f))
                                .padding(horizontal = 16.dp, vertical = 6.dp),
                        color = primary,
                        fontSize = 14.sp,
                        fontWeight = FontWeight.Bold,
                    )
                }
                // Each region is keyed by its name, which keeps item identity stable as filtering
                // adds and removes rows. A name repeated in REGIONS would give two rows the same
                // key.
                items(
                    count = items.size,
                    key = { idx -> items[idx].name },
                ) { idx ->
                    val r = items[idx]

                    Text(
                        text = r.name,
                        modifier =
                            Modifier.fillMaxWidth()
                                .clickable {
                                    // Every tap goes through debounce, so a double tap cannot pop
                                    // two back-stack entries.
                                    debounce {
                                        Toast.makeText(context, r.name, Toast.LENGTH_SHORT).show()
                                        // The result is written before popBackStack, because after
                                        // the pop previousBackStackEntry no longer refers to the
                                        // screen that opened this picker. If there is no previous
                                        // entry, the ?. chain skips the write and the screen still
                                        // pops. Readers of the result must use the key city.
                                        navController.previousBackStackEntry
                                            ?.savedStateHandle
                                            ?.set("city", r.name)
                                        navController.popBackStack()
                                    }
                                }
                                .padding(horizontal = 16.dp, vertical = 12.dp),
                        color = textPrimary,
                        fontSize = 15.sp,
                    )
                }
            }
        }
    }
}
