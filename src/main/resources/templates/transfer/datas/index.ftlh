<!DOCTYPE html>
<html>
<head><meta charset="UTF-8"><title>数据转换表管理</title></head>
<body>
<h3>数据转换表管理</h3>
<p><a href="form">新增</a> <span id="msg"></span></p>
<table border="1">
    <thead><tr><th>插入表</th><th>SQL</th><th>创建时间</th><th>操作</th></tr></thead>
    <tbody id="rows"></tbody>
</table>
<p><button onclick="load(pageNo - 1)">上一页</button> 第<span id="page"></span>页，共<span id="total"></span>条
    <button onclick="load(pageNo + 1)">下一页</button></p>
<script>
    var pageNo = 1, size = 10, total = 0;
    function show(text) { document.getElementById('msg').textContent = text; }
    function cell(tr, text) { tr.insertCell().textContent = text; return tr; }
    function button(td, text, action) {
        var b = document.createElement('button');
        b.textContent = text;
        b.onclick = action;
        td.append(b, ' ');
    }
    function post(url, body) {
        return fetch(url, {method: 'POST', headers: {'Content-Type': 'application/json'}, body: body}).then(function (r) { return r.json(); });
    }
    function load(p) {
        if (p < 1 || (p > pageNo && pageNo * size >= total)) return;
        fetch('list?pageNo=' + p + '&size=' + size).then(function (r) { return r.json(); }).then(function (res) {
            pageNo = p;
            total = res.data.total;
            document.getElementById('page').textContent = pageNo;
            document.getElementById('total').textContent = total;
            var rows = document.getElementById('rows');
            rows.innerHTML = '';
            res.data.rows.forEach(function (row) {
                var td = cell(cell(cell(rows.insertRow(), row.datasTable), row.datasSql), row.createDate).insertCell();
                var edit = document.createElement('a');
                edit.href = 'form?id=' + encodeURIComponent(row.id);
                edit.textContent = '编辑';
                td.append(edit, ' ');
                button(td, '执行', function () {
                    post('transferData?id=' + encodeURIComponent(row.id)).then(function (res) {
                        show(res.result ? '已插入' + res.data + '条数据' : res.msg);
                    });
                });
                button(td, '删除', function () {
                    post('delete', JSON.stringify([{id: row.id}])).then(function (res) {
                        show(res.result ? '已删除' : res.msg);
                        load(pageNo);
                    });
                });
            });
        });
    }
    load(1);
</script>
</body>
</html>
