// Draws the weight graph that the app hands over through webConnector.load():
// {from, to, target, weights: [{date, weight}]}, dates as yyyy-MM-dd.
(function () {
	var data = JSON.parse(window.webConnector.load());
	var DAY = 86400000;
	function day(s) {
		var p = s.split('-');
		return Date.UTC(+p[0], p[1] - 1, +p[2]);
	}
	function label(t) {
		var d = new Date(t);
		return ('0' + d.getUTCDate()).slice(-2) + '.' + ('0' + (d.getUTCMonth() + 1)).slice(-2) + '.';
	}

	var from = day(data.from), to = day(data.to);
	var values = data.weights.map(function (e) { return e.weight; });
	if (data.target != null) values.push(data.target);
	var min = Math.floor((values.length ? Math.min.apply(null, values) : 60) - 1);
	var max = Math.ceil((values.length ? Math.max.apply(null, values) : 80) + 1);

	var w = 400, h = 200, left = 36, right = 12, top = 10, bottom = 22;
	function x(t) { return left + (t - from) / Math.max(to - from, DAY) * (w - left - right); }
	function y(v) { return top + (max - v) / (max - min) * (h - top - bottom); }

	var svg = '<svg xmlns="http://www.w3.org/2000/svg" width="100%" height="100%" viewBox="0 0 ' + w + ' ' + h + '" font-size="11" fill="#2C3E50">';
	svg += '<line x1="' + left + '" y1="' + y(min) + '" x2="' + (w - right) + '" y2="' + y(min) + '" stroke="#BDC3C7"/>';
	svg += '<text x="2" y="' + (y(max) + 8) + '">' + max + '</text><text x="2" y="' + y(min) + '">' + min + '</text>';
	var step = Math.max(1, Math.ceil((to - from) / DAY / 5)) * DAY;
	for (var t = from; t <= to; t += step) {
		svg += '<line x1="' + x(t) + '" y1="' + top + '" x2="' + x(t) + '" y2="' + y(min) + '" stroke="#BDC3C7"/>';
		svg += '<text x="' + x(t) + '" y="' + (h - 6) + '" text-anchor="middle">' + label(t) + '</text>';
	}
	if (data.target != null) {
		svg += '<line x1="' + left + '" y1="' + y(data.target) + '" x2="' + (w - right) + '" y2="' + y(data.target)
			+ '" stroke="#E5386E" stroke-dasharray="4 3"/>';
		svg += '<text x="' + (w - right) + '" y="' + (y(data.target) - 3) + '" text-anchor="end" fill="#E5386E">' + data.target + '</text>';
	}
	var points = data.weights.map(function (e) { return x(day(e.date)) + ',' + y(e.weight); });
	svg += '<polyline points="' + points.join(' ') + '" fill="none" stroke="#1ABC9C" stroke-width="2"/>';
	points.forEach(function (p) {
		p = p.split(',');
		svg += '<circle cx="' + p[0] + '" cy="' + p[1] + '" r="3" fill="#1ABC9C"/>';
	});
	document.body.innerHTML = svg + '</svg>';
})();
