/*
 * Plain canvas charts for the usage detail pages. Each page reads its values from the JavaScript
 * interface object that MvnoUsageFragment registers and calls drawBars or drawLine on load.
 */
function setupCanvas() {
    var canvas = document.getElementById('chart');
    var ratio = window.devicePixelRatio || 1;
    var w = window.innerWidth, h = window.innerHeight;
    canvas.width = w * ratio;
    canvas.height = h * ratio;
    canvas.style.width = w + 'px';
    canvas.style.height = h + 'px';
    var g = canvas.getContext('2d');
    g.scale(ratio, ratio);
    g.font = '11px sans-serif';
    g.textAlign = 'center';
    // 18px above the plot for value labels, 18px below it for the names
    var c = {g: g, w: w, top: 18, bottom: h - 18, h: h};
    g.strokeStyle = '#BDBDBD';
    g.beginPath();
    g.moveTo(0, c.bottom + 0.5);
    g.lineTo(w, c.bottom + 0.5);
    g.stroke();
    return c;
}

/** A centred label, moved inward where it would pass the canvas's left or right edge. */
function label(c, text, x, y) {
    var half = c.g.measureText(text).width / 2;
    c.g.fillText(text, Math.min(Math.max(x, half), c.w - half), y);
}

function maxOf(values) {
    var max = 0;
    for (var i = 0; i < values.length; i++) {
        if (values[i] > max) {
            max = values[i];
        }
    }
    return max > 0 ? max : 1;
}

/** One bar per value; names go under the bars (at most about 10 shown), tops over them. */
function drawBars(values, names, tops, color) {
    var c = setupCanvas(), g = c.g, max = maxOf(values);
    var slot = c.w / values.length, bar = Math.max(2, slot * 0.6);
    var every = Math.ceil(values.length / 10);
    for (var i = 0; i < values.length; i++) {
        var height = (c.bottom - c.top) * Math.max(0, values[i]) / max;
        var x = slot * i + slot / 2;
        g.fillStyle = color;
        g.fillRect(x - bar / 2, c.bottom - height, bar, height);
        g.fillStyle = '#333333';
        if (tops && tops[i]) {
            label(c, tops[i], x, c.bottom - height - 4);
        }
        if (i % every === 0) {
            label(c, names[i], x, c.h - 4);
        }
    }
}

/** A line through the values; negative values (days without data) get no point. */
function drawLine(values, names, color) {
    var c = setupCanvas(), g = c.g, max = maxOf(values);
    var slot = c.w / values.length, every = Math.ceil(values.length / 10), last = -1;
    g.strokeStyle = color;
    g.fillStyle = color;
    g.lineWidth = 2;
    g.beginPath();
    for (var i = 0; i < values.length; i++) {
        var x = slot * i + slot / 2;
        if (values[i] >= 0) {
            var y = c.bottom - (c.bottom - c.top) * values[i] / max;
            if (last < 0) {
                g.moveTo(x, y);
            } else {
                g.lineTo(x, y);
            }
            last = i;
        }
    }
    g.stroke();
    g.fillStyle = '#333333';
    if (last >= 0) {
        label(c, values[last] + 'GB', slot * last + slot / 2, c.top - 4);
    }
    for (var j = 0; j < values.length; j += every) {
        label(c, names[j], slot * j + slot / 2, c.h - 4);
    }
}
